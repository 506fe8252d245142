/*
 * Refetches the game list whenever user info changes, using the context stored on GameListManager.
 * It passes no listener, so only the cache is updated.
 */
package cn.elreza.ko.api;

import com.calvilio.user.sdk.core.UserManager;

public final class GameListUserInfoListener implements UserManager.OnUserInfoChangeListener {
    final GameListManager gameListManager;

    public GameListUserInfoListener(GameListManager gameListManager) {
        this.gameListManager = gameListManager;
    }

    @Override // com.calvilio.user.sdk.core.UserManager.OnUserInfoChangeListener
    public final void onUserInfoChanged() {
        this.gameListManager.fetchGameList(this.gameListManager.context, null);
    }
}
