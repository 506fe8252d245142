/*
 * Holds one shared map from a Context to the game-status listeners kept for it, created on the
 * first getInstance call.
 */
package cn.elreza.ko.mobile.helper;

import android.content.Context;

import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.log.Logger;

import java.util.List;
import java.util.WeakHashMap;

public class GameManagerRegistry {
    private static final Logger logger = Logger.getLogger(GameManagerRegistry.class);

    private static GameManagerRegistry instance = null;

    /**
     * Keys are held weakly, so an entry drops out once its Context is no longer otherwise
     * reachable, and its listener list goes with it.
     */
    public WeakHashMap<Context, List<KoGameManager.GameStatusListener>> listenersByContext;

    public static GameManagerRegistry getInstance() {
        if (instance == null) {
            instance = new GameManagerRegistry();
        }
        return instance;
    }

    public GameManagerRegistry() {
        listenersByContext = new WeakHashMap<>();
    }
}
