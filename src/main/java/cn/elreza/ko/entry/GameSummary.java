/*
 * Holds the compact summary of a game from JSON, including race and standing info, icons and
 * download data. toGame converts it into a Game that is created once and cached in a private
 * field. compareTo delegates ordering to Game.compareTo on the converted values, so sorting
 * summaries follows whatever rule Game defines. isOnline turns the integer flag into a boolean and
 * defaults to online when the key is missing.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 游戏精简信息
 */
public class GameSummary implements Serializable, Comparable {

    private static final Logger logger = Logger.getLogger(GameSummary.class);

    @SerializedName("isRace")
    public int isRace;

    @SerializedName("vsServer")
    public int vsServer;

    /**
     * standInfo and raceInfo are private and reach callers only through the Game built by toGame.
     */
    @SerializedName("standInfo")
    private Game.StandInfo standInfo;

    @SerializedName("raceInfo")
    private Game.RaceInfo raceInfo;

    /**
     * Without a SerializedName, Gson still maps this field from a "game" key if present. Otherwise
     * toGame creates it on the first call and returns the same instance afterward.
     */
    private Game game;

    @SerializedName("gameID")
    public int gameId;

    @SerializedName("iconImage")
    public String iconImage;

    @SerializedName("gameName")
    public String gameName;

    @SerializedName("bigImage")
    public String bigImage;

    @SerializedName("gameNameEn")
    public String gameNameEn;

    @SerializedName("gameSlogan")
    public String gameSlogan;

    @SerializedName("fileType")
    public int fileType;

    @SerializedName("deskIcon")
    public String deskIcon;

    @SerializedName("downloadUrl")
    public String downloadUrl;

    @SerializedName("fileSize")
    public long fileSize;

    @SerializedName("fileCid")
    public String fileCid;

    @SerializedName("pkgName")
    public String pkgName;

    @SerializedName("playerNum")
    public int playerNum;

    @SerializedName("historyNum")
    public int historyNum;

    @SerializedName("searchURL")
    public String searchUrl;

    @SerializedName("gameVersionCode")
    public int gameVersionCode;

    @SerializedName("service")
    public int service;

    @SerializedName("iconA")
    public String iconA;

    @SerializedName("iconB")
    public String iconB;

    @SerializedName("iconC")
    public String iconC;

    @SerializedName("openType")
    public int openType;

    @SerializedName("logoIcon")
    public String logoIcon;

    @SerializedName("lobbyBg")
    public String lobbyBg;

    @SerializedName("sdkType")
    public int sdkType;

    @SerializedName("recommendID")
    public int recommendId;

    @SerializedName("isPlugin")
    public int isPlugin;

    @SerializedName("isOnline")
    public int isOnline = 1;

    @SerializedName("gameScreen")
    public int gameScreen = 1;

    /**
     * Only the exact value 1 counts as online, so 0, 2 or any other value gives false.
     */
    public final boolean isOnline() {
        return isOnline == 1;
    }

    /**
     * Because of the cache, fields changed after the first call do not show in the returned Game.
     * playerNum feeds setPlayType and historyNum feeds setHistoryNum. gameNameEn is used for both
     * the English name and the file name, and gameSlogan for both the slogan and the subtitle.
     */
    public final Game toGame() {
        if (game == null) {
            game = new Game();
            game.setID(gameId);
            game.setName(gameName);
            game.setSearchURL(searchUrl);
            game.setFileSize(fileSize);
            game.setIconUrl(iconA);
            game.setHDIconUrl(bigImage);
            game.setFileUrl(downloadUrl);
            game.setNameEn(gameNameEn);
            game.setType(fileType);
            game.setPlayType(playerNum);
            game.setFileName(gameNameEn);
            game.setPackageName(pkgName);
            game.setDeskIcon(deskIcon);
            game.setIsPlugin(isPlugin);
            game.setIsRace(isRace);
            game.setVsServer(vsServer);
            game.setIconA(iconA);
            game.setIconB(iconB);
            game.setIconC(iconC);
            game.setRecommendID(recommendId);
            game.setHistoryNum(historyNum);
            game.setVersionCode(gameVersionCode);
            game.setStandInfo(standInfo);
            game.setIconImage(iconImage);
            game.setOpenType(openType);
            game.setGameSlogan(gameSlogan);
            game.setFileCid(fileCid);
            game.setSubTitle(gameSlogan);
            game.setOnlineType(sdkType);
            game.setLobbyBg(lobbyBg);
            game.setLogoIcon(logoIcon);
            game.setGameScreen(gameScreen);
            game.setRaceInfo(raceInfo);
        }
        return game;
    }

    /**
     * The argument is cast to GameSummary, so any other type throws ClassCastException. A null
     * argument returns 0, meaning equal. Otherwise both sides go through toGame and the result
     * comes from Game.compareTo.
     */
    @Override
    public int compareTo(Object another) {
        int order = 0;
        GameSummary o = (GameSummary) another;
        if (o != null) {
            order = toGame().compareTo(o.toGame());
        }
        return order;
    }
}
