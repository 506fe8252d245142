package cn.elreza.ko.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.mobile.arena.AppHost;
import com.cx.puse.PluginsManager;
import standin.server.StandInServer;

/** A downloaded game file that is no APK is refused by the plugin engine: the game is not installed. */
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
        new File(game.getFilePath()).mkdirs();
        try (FileOutputStream out = new FileOutputStream(game.getGameDownloadSaveFilePath())) {
            out.write("not a zip".getBytes("UTF-8"));
        }
        manager.addGame2(game);

        manager.installGame(app, game);
        AppHost.until(() -> manager.lastFailedGame != null, 100, 10);

        assertSame(game, manager.lastFailedGame);
        assertFalse(PluginsManager.getInstance().isPluginInstalled(app, "example.game.broken"));
    }
}
