/*
 * Writes the 9 ASCII bytes "not a zip" where a game is saved and installs it as a plugin, so the
 * plugin engine must refuse it. The first test checks that installGame records the game as
 * lastFailedGame and leaves no plugin installed. Launching the app then leads to
 * DownLoadGameActivity, which shows failure code "102" and size "9 B". The second test checks the
 * game's status is 2 after the failure. The third calls PluginManager.installPluginApp directly
 * and expects one false from its listener. Every test starts the StandInServer because the @After
 * method stops it without checking.
 */
package cn.elreza.ko.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.mobile.activity.DownLoadGameActivity;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arenalibrary.R;
import com.cx.puse.PluginManager;
import com.cx.puse.PluginsManager;
import standin.server.StandInServer;

/**
 * A downloaded game file that is no APK is refused by the plugin engine: the game is not installed, and the next screen
 * shows the refusal on the download screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PluginInstallTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aBrokenGameFileIsRefused() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        KoGameManager manager = KoGameManager.getInstance();
        Game game = new Game();
        game.setID(1009);
        game.setType(Game.TYPE_APK);
        game.setIsPlugin(1);
        game.setPackageName("example.game.broken");
        game.setFileUrl(server.getBaseUrl() + "/download/example.game.broken.apk");
        game.setFilePath(new File(app.getFilesDir(), "games").getAbsolutePath());
        // The games directory may not exist yet; the file cannot be written without it.
        new File(game.getFilePath()).mkdirs();
        try (FileOutputStream out = new FileOutputStream(game.getGameDownloadSaveFilePath())) {
            out.write("not a zip".getBytes("UTF-8"));
        }
        // Nine bytes, the size the download screen shows as "9 B".
        game.setFileSize(new File(game.getGameDownloadSaveFilePath()).length());
        // The manager must know the game for installGame and for the download screen to find it.
        manager.addGame(game);

        manager.installGame(app, game);
        // Waits until the install attempt has failed and been recorded.
        AppHost.until(() -> manager.lastFailedGame != null, 100, 10);

        assertSame(game, manager.lastFailedGame);
        assertFalse(PluginsManager.getInstance().isPluginInstalled(app, "example.game.broken"));

        // the next screen the user comes to opens the download screen on the failure, with its code and the file's size
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        // Starts from the launcher intent and keeps running screens, with their controllers pushed
        // on the stack, until DownLoadGameActivity is on top.
        AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 5, stack,
                () -> AppHost.top(stack) instanceof DownLoadGameActivity);
        Activity download = AppHost.top(stack);
        assertEquals(app.getString(R.string.ko_game_install_fail, game.getName(), "102"),
                ((TextView) download.findViewById(R.id.download_game_progress_num)).getText().toString());
        assertEquals(app.getString(R.string.ko_game_file_size, "9 B"),
                ((TextView) download.findViewById(R.id.download_game_file_size)).getText().toString());
        // Closes every activity the run opened.
        AppHost.closeAll(stack);
    }

    @Test
    public void aGameWhosePluginInstallFailedIsNoLongerInstalling() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        KoGameManager manager = KoGameManager.getInstance();
        Game game = new Game();
        game.setID(1010);
        game.setType(Game.TYPE_APK);
        game.setIsPlugin(1);
        game.setPackageName("example.game.broken");
        game.setFilePath(new File(app.getFilesDir(), "games").getAbsolutePath());
        new File(game.getFilePath()).mkdirs();
        try (FileOutputStream out = new FileOutputStream(game.getGameDownloadSaveFilePath())) {
            out.write("not a zip".getBytes("UTF-8"));
        }
        manager.addGame(game);

        manager.installGame(app, game);
        AppHost.until(() -> manager.lastFailedGame != null, 100, 10);

        // Status 2 after the failure, not left as installing.
        assertEquals(2, game.getStatus());
    }

    @Test
    public void theListenerHearsThatABrokenPluginFileFailedToInstall() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        File apk = new File(app.getFilesDir(), "broken.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("not a zip".getBytes("UTF-8"));
        }
        List<Boolean> heard = new ArrayList<>();
        // The listener's results are collected in order, so a second call would show up as another
        // entry.
        new PluginManager(app).installPluginApp(apk.getAbsolutePath(), heard::add);
        // Exactly one callback, reporting failure.
        assertEquals(Collections.singletonList(false), heard);
    }
}
