/*
 * Receives a game record from JSON through Gson field names and turns it into a Game with toGame.
 * The KOInteger fields are created up front, so they are non-null when a key is missing from the
 * JSON. Plain int fields such as sdkType and gameScreen default to 0 instead.
 */
package cn.elreza.ko.download.vo;

import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

public class GameInfo {

    private static final Logger LOG = Logger.getLogger(GameInfo.class);

    @SerializedName("gameID")
    private KOInteger gameId = new KOInteger();

    @SerializedName("openID")
    private KOInteger openId = new KOInteger();

    @SerializedName("gameName")
    private String gameName;

    @SerializedName("type")
    private KOInteger type = new KOInteger();

    @SerializedName("gameNameEn")
    private String gameNameEn;

    @SerializedName("icon")
    private String icon;

    @SerializedName("description")
    private String description;

    @SerializedName("fileSize")
    private KOInteger fileSize = new KOInteger();

    @SerializedName("controllers")
    private KOInteger controllers = new KOInteger();

    @SerializedName("appVersion")
    private KOInteger appVersion = new KOInteger();

    @SerializedName("service")
    private KOInteger service = new KOInteger();

    @SerializedName("tag")
    private String tag;

    @SerializedName("maxPlayer")
    private KOInteger maxPlayer = new KOInteger();

    @SerializedName("gameType")
    private KOInteger gameType = new KOInteger();

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("gameVersionCode")
    private KOInteger gameVersionCode = new KOInteger();

    @SerializedName("fileCID")
    private String fileCid;

    @SerializedName("deskIcon")
    private String deskIcon;

    @SerializedName("fileURL")
    private String fileUrl;

    @SerializedName("isPlugin")
    private KOInteger isPlugin = new KOInteger();

    @SerializedName("gameSlogan")
    private String gameSlogan;

    @SerializedName("lobbyBg")
    public String lobbyBg;

    @SerializedName("logoIcon")
    public String logoIcon;

    @SerializedName("sdkType")
    private int sdkType;

    @SerializedName("gameScreen")
    private int gameScreen;

    /**
     * ios
     */
    @SerializedName("iconA")
    private String iconA;

    /**
     * Copies into a new Game, whose status stays at its default of -1 (STATUS_UNINSTALLED). icon
     * is used only when non-empty, else deskIcon; gameNameEn fills both file name and English
     * name, and gameSlogan fills both subtitle and slogan. Because sdkType and gameScreen are 0
     * when absent, they replace Game's defaults of 1, so a record without gameScreen yields
     * landscape.
     */
    public Game toGame() {
        Game game = new Game();
        game.setName(gameName);
        game.setID(gameId.getValue());
        if (!TextUtils.isEmpty(icon)) {
            game.setIconUrl(icon);
        } else {
            game.setIconUrl(deskIcon);
        }
        game.setFileName(gameNameEn);
        game.setNameEn(gameNameEn);
        game.setType(type.getValue());
        game.setDescription(description);
        game.setFileSize(fileSize.getValue());
        game.setTags(tag);
        game.setPackageName(packageName);
        game.setFileUrl(fileUrl);
        game.setApkType(gameType.getValue());
        game.setFileCid(fileCid);
        game.setVersionCode(gameVersionCode.getValue());
        game.setIsPlugin(isPlugin.getValue());
        game.setSubTitle(gameSlogan);
        game.setGameSlogan(gameSlogan);
        game.setOnlineType(sdkType);
        game.setLobbyBg(lobbyBg);
        game.setGameScreen(gameScreen);
        game.setIconA(iconA);
        return game;
    }

}
