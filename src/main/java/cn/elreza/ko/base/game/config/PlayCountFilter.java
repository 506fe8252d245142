/*
 * Decides whether a game's player count is hidden by looking up the game and checking whether its
 * online type is 0.
 */
package cn.elreza.ko.base.game.config;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;

/**
 * 首页游戏列表中是否显示"在玩人数"：单机游戏（非联网对战）没有在玩人数。
 */
public final class PlayCountFilter {

    private PlayCountFilter() {
    }

    public static boolean shouldHidePlayCount(int gameId) {
        Game game = KoGameManager.getInstance().getGameById(gameId);
        // An unknown game id returns false, so the count stays visible.
        return game != null && game.getOnlineType() == 0;
    }
}
