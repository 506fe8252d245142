/*
 * Keeps the logged-in user's arena game list for the process. fetchGameList posts a request for
 * page 0 with page size 20. When the response has a list, GameListCallback stores both the raw
 * items and their Game conversions before passing the response to the caller's listener. findGame
 * then searches the converted list by id. GameListUserInfoListener refetches through the public
 * context field.
 */
package cn.elreza.ko.api;

import android.content.Context;

import cn.elreza.ko.bnet.request.JsonRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.GameList;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;

import com.calvilio.user.sdk.core.UserManager;

import java.util.ArrayList;
import java.util.Iterator;

public class GameListManager {

    static final Logger LOGGER = Logger.getLogger(GameListManager.class);

    /**
     * Declared volatile so the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile GameListManager instance = null;

    private GameListManager() {
    }

    public static GameListManager getInstance() {
        if (instance == null) {
            synchronized (GameListManager.class) {
                if (instance == null) {
                    instance = new GameListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set by outside code. Refetches started by GameListUserInfoListener use it.
     */
    public Context context;
    public UserManager.OnUserInfoChangeListener userInfoListener;

    /**
     * Raw items from the last successful response, including any null entries. gameList holds only
     * the converted non-null ones.
     */
    public GameList.GameListItem[] games;
    /**
     * Empty until a response succeeds, so findGame returns null before then.
     */
    private ArrayList<Game> gameList = new ArrayList<>();

    /**
     * Linear search that returns the first game with a matching id, or null.
     */
    public final Game findGame(int gameId) {
        Iterator<Game> it = this.gameList.iterator();
        while (true) {
            if (it.hasNext()) {
                Game game = it.next();
                if (gameId == game.getID()) {
                    return game;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Sends nothing when no user is logged in. In that case the listener, if any, gets error -1
     * and a warning is logged.
     */
    public final void fetchGameList(Context context, SimpleRequestCallback listener) {
        if (UserAccountManager.getAccountDirectory().isLogin()) {
            String fullUrl = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/getArenaGameList.do";
            JsonRequest request = new JsonRequest(fullUrl);
            request.put("pageNo", 0);
            request.put("pageSize", 20);
            ResultWorker<GameList> worker = new ResultWorker<>();
            worker.isResponseEncrypted = false;
            new StringBuilder("request ").append(request.getFullUrl());
            // GameListCallback wraps the listener so the cached lists are updated before the
            // listener sees the response.
            worker.doPostRequest(context, request, GameList.class, new GameListCallback(listener));
            return;
        }
        if (listener != null) {
            listener.onRequestError(-1, "user not login");
        }
        LOGGER.w("user not login");
    }

    private final class GameListCallback extends SimpleRequestCallback<GameList> {
        private SimpleRequestCallback listener;

        public GameListCallback(SimpleRequestCallback listener) {
            this.listener = listener;
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void afterResponseEnd() {
            super.afterResponseEnd();
            if (this.listener != null) {
                this.listener.afterResponseEnd();
            }
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onRequestError(int code, String message) {
            super.onRequestError(code, message);
            if (this.listener != null) {
                this.listener.onRequestError(code, message);
            }
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onResponseFailure(Response<GameList> response) {
            super.onResponseFailure(response);
            if (this.listener != null) {
                this.listener.onResponseFailure(response);
            }
        }

        @Override
        public final void onResponseSucceed(Response<GameList> response) {
            new StringBuilder("onResponseSucceed ").append(response.dataJson);
            // A response without a list keeps the previous cache and does not call the listener.
            if (response == null || response.data == null || response.data.gameList == null) {
                return;
            }
            // Null items are skipped, and each other item becomes a Game through toGame.
            ArrayList arrayList = new ArrayList();
            for (GameList.GameListItem gameListItem : response.data.gameList) {
                if (gameListItem != null) {
                    arrayList.add(gameListItem.toGame());
                }
            }
            // games and gameList are only ever assigned here, one right after the other, so once
            // set they come from the same response.
            GameListManager.this.games = response.data.gameList;
            GameListManager.this.gameList = arrayList;
            if (this.listener != null) {
                this.listener.onResponseSucceed(response);
            }
        }
    }
}
