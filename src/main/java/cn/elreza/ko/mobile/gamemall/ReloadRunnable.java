/*
 * Runs the single delayed retry of a failed goods request and sets retried so the next failure
 * falls back.
 */
package cn.elreza.ko.mobile.gamemall;

final class ReloadRunnable implements Runnable {
    final GameMallFragment fragment;

    ReloadRunnable(GameMallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.refreshGoods(true);
        fragment.retried = true;
    }
}
