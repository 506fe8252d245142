/*
 * Wraps a JSON array of game list items and turns each item into a Game, whose status comes from
 * the local record that KoGameManager keeps. toGame builds the Game once and caches it in the
 * public game field. On every call it re-reads the manager's record by game id, so status and
 * hasLauncher reflect the state at the moment of the call.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 游戏列表
 */
public class GameList implements Serializable {
    private static final Logger logger = Logger.getLogger(GameList.class);
    /**
     * There is no default, so gameList is null when the JSON lacks the key and callers must check
     * it before iterating.
     */
    @SerializedName("gameList")
    public GameListItem[] gameList;


    public static final class GameListItem implements Serializable {
        @SerializedName("downloadUrl")
        public String downloadUrl;

        @SerializedName("fileSize")
        public long fileSize;

        @SerializedName("fileType")
        public int fileType;

        @SerializedName("gameID")
        public int gameId;

        @SerializedName("gameName")
        public String gameName;

        @SerializedName("gameSlogan")
        public String gameSlogan;

        @SerializedName("historyNum")
        public String historyNum;

        @SerializedName("iconImage")
        public String iconImage;

        @SerializedName("playerNum")
        public int playerNum;

        @SerializedName("pkgName")
        public String pkgName;


        @SerializedName("gameVersionCode")
        public int gameVersionCode;

        @SerializedName("fileCid")
        public String fileCid;

        @SerializedName("isPlugin")
        public int isPlugin;

        @SerializedName("lobbyBg")
        public String lobbyBg;

        @SerializedName("sdkType")
        public int sdkType;

        @SerializedName("isInBlacklist")
        public int isInBlacklist;
        
        @SerializedName("newUser")
        public int newUser;

        /**
         * game has no SerializedName, but Gson still maps it by the name "game" if the JSON has
         * that key. Otherwise it stays null until toGame fills it.
         */
        public Game game;

        @SerializedName("gameScreen")
        public int gameScreen = 1;

        // 游戏状态
        @SerializedName("gameStatus")
        public int gameStatus = 1;

        /**
         * The null check means the field copy runs once per item, and later calls only refresh the
         * status below. playerNum, not historyNum, feeds setHistoryNum, and iconImage supplies
         * both the icon URL and iconA.
         */
        public final Game toGame() {
            if (game == null) {
                game = new Game();
                game.setID(gameId);
                game.setName(gameName);
                game.setIsPlugin(isPlugin);
                game.setPackageName(pkgName);
                game.setVersionCode(gameVersionCode);
                game.setType(fileType);
                game.setFileSize(fileSize);
                game.setFileCid(fileCid);
                game.setIconUrl(iconImage);
                game.setFileUrl(downloadUrl);
                game.setHistoryNum(playerNum);
                game.setGameSlogan(gameSlogan);
                game.setSubTitle(gameSlogan);
                game.setOnlineType(sdkType);
                game.setLobbyBg(lobbyBg);
                game.setIconA(iconImage);
                game.setGameScreen(gameScreen);
                game.setNewUser(newUser);
                game.setGameStatus(gameStatus);
                game.setIsInBlacklist(isInBlacklist);
            }

            // 设置游戏当前状态
            Game localGame = KoGameManager.getInstance().getGameById(gameId);
            if (localGame != null) {
                game.setStatus(localGame.getStatus());
                game.hasLauncher = localGame.hasLauncher;
            } else {
                // -1 marks a game the manager has no record of. hasLauncher keeps whatever value
                // it had before.
                game.setStatus(-1);
            }
            return game;
        }
    }

}
