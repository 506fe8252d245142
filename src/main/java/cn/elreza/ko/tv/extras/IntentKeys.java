/*
 * Collects string constants used as intent extra keys. Each key is the fully qualified name of
 * baseIntentKeys with a suffix appended directly, without a separator. Two constants re-export
 * keys inherited from baseIntentKeys under new names, and two mutable static fields hold a shared
 * number and text value.
 */
package cn.elreza.ko.tv.extras;

import cn.elreza.ko.common.baseIntentKeys;

public final class IntentKeys extends baseIntentKeys {
    /**
     * Built from baseIntentKeys rather than this class, so every key below starts with that
     * class's name.
     */
    private static final String keyPrefix = baseIntentKeys.class.getName();
    /**
     * Copies of the inherited constants, so the old and new names give the same string.
     */
    public static final String inheritedGameKey = baseIntentKeys.gameKey;
    public static final String inheritedKoFileKey = baseIntentKeys.koFileKey;
    /**
     * For example, webUrl is the base class name immediately followed by weburl.
     */
    public static final String webUrl = keyPrefix.concat("weburl");
    public static final String spareWebUrl = keyPrefix.concat("spareWeburl");
    public static final String categoryId = keyPrefix.concat("CategoryID");
    public static final String clickGameFrom = keyPrefix.concat("ClickGameFrom");
    public static final String startGameFrom = keyPrefix.concat("StartGameFrom");
    public static final String startGameFromExternSingle = keyPrefix.concat("StartGameFromExternSingle");
    public static final String special = keyPrefix.concat("Special");
    public static final String battleType = keyPrefix.concat("BattleType");
    public static final String slotMode = keyPrefix.concat("slotmode");
    public static final String menuConfig = keyPrefix.concat("menuconfig");
    public static final String slotModeAlt = keyPrefix.concat("slotmode");
    public static final String slotSaveFile = keyPrefix.concat("slotsavefile");
    public static final String filePath = keyPrefix.concat("filePath");
    public static final String fileName = keyPrefix.concat("fileName");
    public static final String avatarList = keyPrefix.concat("avatarlist");
    public static final String battlefieldId = keyPrefix.concat("battlefieldid");
    public static final String battlefieldName = keyPrefix.concat("battlefieldname");
    public static final String battlefieldCost = keyPrefix.concat("battlefieldcost");
    public static final String battlefieldCommission = keyPrefix.concat("battlefieldcommission");
    public static final String battlefield = keyPrefix.concat("battlefield");
    public static final String gamePad = keyPrefix.concat("GamePad");
    /**
     * Unlike the keys, these fields are not final, so any code can reassign them.
     */
    public static int unsetValue = -1;
    public static String defaultText = "";
    public static final String feedbackUpdateTime = keyPrefix.concat("FeedbackUpdateTime");
    public static final String feedbackEntry = keyPrefix.concat("FeedbackEntry");
    public static final String deviceId = keyPrefix.concat("DeviceID");
    public static final String confirmExit = keyPrefix.concat("ConfirmExit");

}
