package cn.elreza.ko.common;

/**
 * Intent extra 的键。cn.elreza.ko.tv.extras.IntentKeys 继承本类并加上更多的键；两者的键都以本类的完整类名开头。
 */
public class baseIntentKeys {

    private static final String keyPrefix = baseIntentKeys.class.getName();

    /** 游戏（Serializable 的 Game） */
    public static final String gameKey = keyPrefix.concat("Game");
    /** 与 gameKey 相同的键 */
    public static final String KEY_GAME = gameKey;
    /** 游戏截图信息（Serializable 的 SlideInfo） */
    public static final String slideInfoKey = keyPrefix.concat("SlideInfo");
    /** KO 文件 */
    public static final String koFileKey = keyPrefix.concat("KoFile");
    /** 打开页面的来源 */
    public static final String startFromKey = keyPrefix.concat("StartFrom");
}
