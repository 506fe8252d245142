/*
 * Carries the full detail of one game from JSON, with file, version, update, icon and display
 * fields, and converts it into the shared Game value through toGame. Gson maps each field by its
 * serialized name. hasTopList and gameScreen default to 1 and the other numbers to 0 when a key is
 * absent. toGame builds a new Game on each call and copies only part of the fields, so values such
 * as updateInfo, slide, guideUrl or gameVersion never reach the Game.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 游戏详情
 */
public class GameDetail implements Serializable {
    private static final Logger logger = Logger.getLogger(GameDetail.class);

    @SerializedName("isPlugin")
    public int isPlugin;

    @SerializedName("isRace")
    public int isRace;

    @SerializedName("vsServer")
    public int vsServer;

    @SerializedName("sdkType")
    public int sdkType;

    @SerializedName("lobbyBg")
    public String lobbyBg;

    /**
     * gameSlogan is private and read only by toGame, where it supplies both the slogan and the
     * subtitle.
     */
    @SerializedName("gameSlogan")
    private String gameSlogan;

    @SerializedName("description")
    public String description = "";

    @SerializedName("descriptionEn")
    public String descriptionEn = "";

    @SerializedName("deskIcon")
    public String deskIcon = "";

    @SerializedName("fileCid")
    public String fileCid = "";

    /**
     * A long holds sizes past the int range, e.g. 3000000000 bytes.
     */
    @SerializedName("fileSize")
    public long fileSize = 0;

    @SerializedName("fileURL")
    public String fileUrl = "";

    @SerializedName("gameBgImg")
    public String gameBgImg = "";

    @SerializedName("gameID")
    public int gameId = 0;

    @SerializedName("gameIcon")
    public String gameIcon = "";

    @SerializedName("gameName")
    public String gameName = "";

    @SerializedName("gameNameEn")
    public String gameNameEn = "";

    @SerializedName("gameType")
    public int gameType = 0;

    @SerializedName("gameVersion")
    public String gameVersion = "";

    @SerializedName("gameVersionCode")
    public int gameVersionCode = 0;

    @SerializedName("guideUrl")
    public String guideUrl = "";

    @SerializedName("hasTopList")
    public int hasTopList = 1;

    @SerializedName("historyNum")
    public String historyNum = "";

    @SerializedName("midIcon")
    public String midIcon = "";

    @SerializedName("packageName")
    public String packageName = "";

    @SerializedName("playType")
    public int playType = 0;

    @SerializedName("searchTitle")
    public String searchTitle = "";

    @SerializedName("searchURL")
    public String searchUrl = "";

    @SerializedName("service")
    public int service = 0;

    @SerializedName("slide")
    public String slide = "";

    @SerializedName("type")
    public int type = 0;

    @SerializedName("updateDay")
    public int updateDay = 0;

    @SerializedName("updateForce")
    public int updateForce = 0;

    @SerializedName("updateInfo")
    public String updateInfo = "";

    @SerializedName("detailImage")
    public String detailImage = "";

    @SerializedName("iconA")
    public String iconA = "";

    @SerializedName("gameScreen")
    public int gameScreen = 1;

    /**
     * No caching happens here, so two calls return two independent Game objects. iconA feeds both
     * the icon URL and iconA, sdkType becomes the online type, and gameType is not copied at all.
     */
    public final Game toGame() {
        Game game = new Game();
        game.setID(gameId);
        game.setFileCid(fileCid);
        game.setType(type);
        game.setFileUrl(fileUrl);
        game.setFileSize(fileSize);
        game.setPackageName(packageName);
        game.setPlayType(playType);
        game.setVersionCode(gameVersionCode);
        game.setDescription(description);
        game.setDeskIcon(deskIcon);
        game.setIconUrl(iconA);
        game.setName(gameName);
        game.setNameEn(gameNameEn);
        game.setIsPlugin(isPlugin);
        game.setIsRace(isRace);
        game.setVsServer(vsServer);
        game.setGameSlogan(gameSlogan);
        game.setSubTitle(gameSlogan);
        game.setOnlineType(sdkType);
        game.setLobbyBg(lobbyBg);
        game.setGameScreen(gameScreen);
        game.setIconA(iconA);
        return game;
    }

}
