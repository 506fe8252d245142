/*
 * Reaches games by routes other than their detail screen: DownLoadGameActivity.startDownload, the
 * desktop shortcut action GAME_DETAIL, and an outside START_GAME aimed at KoGameLaunchActivity.
 * server, app, stack, seen and the top, topName and runUntil helpers come from FromHomeTest, and
 * the tests start with Home on top. install holds the server's downloads so the download card can
 * be checked mid-download, then lets them finish, plays the started game and returns to Home.
 * releaseDownloads clears any hold a test left set.
 */
package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.GameDownloader;
import cn.elreza.ko.tv.dialogs.PromptDialog;

/** The ways into a game besides its detail: the download screen, the desktop shortcut, an outside app's START_GAME. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameEntriesTest extends FromHomeTest {

    /** Runs before the screens close and the server stops. */
    @After
    public void releaseDownloads() {
        server.holdDownloads(false);
    }

    @Test
    public void theDownloadScreenInstallsTwoGamesAndAnUnknownIdOpensNothing() throws Exception {
        // Id 4242 is not among the server's games: only a toast appears, Home stays on top, and
        // the manager holds no entry for it.
        DownLoadGameActivity.startDownload(top(), 4242, "test", callback());
        runUntil(() -> ShadowToast.showedToast(app.getString(R.string.ko_new_game_toast)));
        assertEquals("HomeActivity", topName());
        assertNull(KoGameManager.getInstance().getGameById(4242));

        // Each install ends back on Home with the game installed, so the two run one after the
        // other.
        install(1001);
        install(1002);
        assertEquals("HomeActivity", topName());
    }

    @Test
    public void theDownloadScreensBarShowsTheProgressItWasGivenBeforeItsFirstLayout() throws Exception {
        // With downloads held, the screen stays at its first progress, which is what the bar must
        // show once it is laid out.
        server.holdDownloads(true);
        DownLoadGameActivity.startDownload(top(), 1001, "test", callback());
        // the held download's progress, drawn as at least 4 of 100, fills part of the bar
        runUntil(() -> topName().equals("DownLoadGameActivity") && top().findViewById(R.id.download_game_progress_view)
                .findViewById(R.id.h_progressbar_lyt_progress).getWidth() > 0);
    }

    @Test
    public void theShortcutStartsAnInstalledGameAndSendsAMissingOneHome() throws Exception {
        install(1001);
        // Closing everything makes the shortcut's intent the only entry point, as it is from the
        // desktop.
        AppHost.closeAll(stack);

        open(shortcut(1001));
        runUntil(() -> topName().equals("StubGameActivity"));
        top().onBackPressed();
        AppHost.closeAll(stack);

        // 1002 was never installed: the app goes to Home with the "not installed" toast.
        open(shortcut(1002));
        runUntil(() -> topName().equals("HomeActivity"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ko_game_not_install)));
        AppHost.closeAll(stack);

        // id 0: the login screen, and the shortcut's screen closes
        open(shortcut(0));
        // The assert only checks that KoThirdLoginActivity ends up on top.
        runUntil(() -> topName().equals("KoThirdLoginActivity"));
    }

    @Test
    public void anOutsideStartGameShowsTheSplashUntilTheGameIsReady() throws Exception {
        install(1001);
        AppHost.closeAll(stack);

        open(startGame(1001));
        // Checked right after open, before any step, so the splash is what opened first.
        assertEquals("KoGameLaunchActivity", topName());
        TextView percent = (TextView) top().findViewById(R.id.progress_num);
        // References are kept because top() moves on once the splash finishes, while the asserts
        // below still read its views.
        Activity splash = top();
        runUntil(() -> !topName().equals("KoGameLaunchActivity"));
        // The percent text reads 100% once the game is ready.
        assertEquals("100%", percent.getText().toString());
        AppHost.look(splash.getWindow().getDecorView(), "GameEntriesTest-splash");
        assertTrue(splash.findViewById(R.id.h_progressbar_lyt_progress).getHeight() > 0); // the bar, full
        // The splash finishes itself once it hands over.
        assertTrue(splash.isFinishing());

        AppHost.closeAll(stack);
        open(startGame(1002));
        // 1002 is not installed: a PromptDialog shows, and the screen below stays open.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(top().isFinishing());
    }

    /**
     * The download screen, as UserHomeActivity opens it, takes the game to installed and closes with its id, and the
     * screen that opened it starts the game.
     */
    private void install(int gameId) throws Exception {
        // Held first, so the card can be checked before the download ends.
        server.holdDownloads(true);
        DownLoadGameActivity.startDownload(top(), gameId, "test", callback());
        // while the game downloads, the screen's card shows its title, its progress bar and its close image
        runUntil(() -> topName().equals("DownLoadGameActivity") && top().findViewById(R.id.download_ui_root).getHeight() > 0);
        TextView title = (TextView) top().findViewById(R.id.download_game_title_name);
        assertEquals(app.getString(R.string.ko_game_download_title1), title.getText().toString());
        assertTrue(title.getHeight() > 0 && top().findViewById(R.id.download_game_progress_view).getHeight() > 0
                && ((ImageButton) top().findViewById(R.id.download_game_close)).getDrawable() != null);
        // Releasing the hold lets the download finish; the screen that opened the download screen
        // then starts the game.
        server.holdDownloads(false);
        runUntil(() -> topName().equals("StubGameActivity"));
        top().onBackPressed();
        runUntil(() -> topName().equals("HomeActivity"));
        assertEquals(Game.STATUS_INSTALLED, KoGameManager.getInstance().getGameById(gameId).getStatus());
    }

    /**
     * Empty callbacks: the tests judge progress from screens and game status, not from these
     * calls.
     */
    private static GameDownloader.ActionCallback callback() {
        return new GameDownloader.ActionCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        };
    }

    private Intent shortcut(int gameId) {
        // Built like the desktop shortcut: its action, the game id in KOExtenal_Game_ID,
        // restricted to this package. FLAG_ACTIVITY_NEW_TASK is added because it is started from
        // outside an activity.
        return new Intent("ko.intent.action.GAME_DETAIL").setPackage(app.getPackageName())
                .putExtra("KOExtenal_Game_ID", gameId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private Intent startGame(int gameId) {
        // Addresses KoGameLaunchActivity explicitly, with the same game id extra as the shortcut.
        return new Intent("ko.intent.action.START_GAME").setClass(app, KoGameLaunchActivity.class)
                .putExtra("KOExtenal_Game_ID", gameId).putExtra("launch_from", 2);
    }

    private void open(Intent intent) throws Exception {
        seen.addAll(AppHost.run(app, intent, 0, stack));
    }
}
