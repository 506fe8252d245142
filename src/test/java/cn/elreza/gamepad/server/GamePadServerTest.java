/*
 * Tests drive the virtual gamepad service the way a phone pad app does, from a loopback UDP
 * socket. The socket sends datagrams built with ProtoCodec to port 31121 and reads back Envelope
 * replies. The first test installs five games from the StandInServer and starts the service. It
 * then registers a listener on the service's binder that records enter, key and exit callbacks in
 * order. After that it walks a pad through discovery, connecting, key presses, game-list paging,
 * picking a game and leaving, and then brings in a second pad from another loopback address. The
 * second test calls VirtualGamePadBinder directly, with one listener that throws.
 */
package cn.elreza.gamepad.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

import com.google.gson.Gson;

import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.virtual.IOnPlayerListenerAidl;
import cn.elreza.gamepad.virtual.IVGPSImp;
import cn.elreza.gamepad.virtual.VGPIntent;
import cn.elreza.gamepad.virtual.VirtualGamePadBinder;
import cn.elreza.gamepad.virtual.VirtualGamdPadService;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.mobile.arena.AppHost;
import standin.server.StandInServer;

/** The virtual gamepad server (VirtualGamdPadService) as a phone's pad app talks to it over UDP 31121. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GamePadServerTest {

    private StandInServer server;
    private ServiceController<VirtualGamdPadService> service;
    private DatagramSocket pad;
    /**
     * Callbacks in arrival order: "enter", "exit", or "action:keyCode" for keys, so a button-A
     * press reads "0:" plus KEYCODE_BUTTON_A; assertions compare its toString.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void stop() throws Exception {
        // The second test never builds a service, so there is nothing to tear down then.
        if (service == null) {
            return;
        }
        // The server thread is captured before anything is stopped so it can still be joined at
        // the end.
        Thread loop = GamePadServer.getInstance().thread;
        service.destroy();
        pad.close();
        server.stop();
        // Selector.wakeup makes a select call blocked on the server thread return, so the loop can
        // see the shutdown rather than wait for traffic.
        UdpServer.getInstance().selector.wakeup();
        if (loop != null) {
            // Waits at most two seconds for the server loop to end.
            loop.join(2000);
        }
    }

    private void send(byte[] datagram) throws Exception {
        pad.send(new DatagramPacket(datagram, datagram.length, InetAddress.getLoopbackAddress(), 31121));
    }

    /**
     * Returns only the first reply datagram, parsed as an Envelope.
     */
    private Envelope ask(byte[] datagram) throws Exception {
        send(datagram);
        return Envelope.parseFrom(receive());
    }

    /**
     * Each try first advances the app host one step, then blocks up to the socket's 100 ms
     * timeout. After the 21st timeout (i = 20) the timeout is rethrown, so a missing reply fails
     * after about two seconds.
     */
    private byte[] receive() throws Exception {
        byte[] buf = new byte[8192];
        DatagramPacket reply = new DatagramPacket(buf, buf.length);
        for (int i = 0; ; i++) {
            AppHost.step();
            try {
                pad.receive(reply);
                // Only the received length is copied out of the 8192-byte buffer.
                return Arrays.copyOf(buf, reply.getLength());
            } catch (java.net.SocketTimeoutException e) {
                if (i == 20) {
                    throw e;
                }
            }
        }
    }

    /** The game list page (9) a datagram holds. */
    private static GameListPage page(byte[] datagram) throws Exception {
        // Skips fields until field 9 and returns its bytes parsed as the page.
        ProtoCodec.Reader reader = new ProtoCodec.Reader(datagram);
        while (reader.next() && reader.field() != 9) {
            reader.skip();
        }
        return GameListPage.parseFrom(reader.readBytes());
    }

    private static List<Integer> gameIds(GameListPage page) {
        List<Integer> ids = new ArrayList<>();
        // The page's address field holds a JSON array of game summaries; ids are kept in array
        // order.
        for (MGameSummary game : new Gson().fromJson(page.getAddress(), MGameSummary[].class)) {
            ids.add(game.gameId);
        }
        return ids;
    }

    private static byte[] command(int sequence, int field, byte[] body) {
        // Field 1 holds the command's sequence, and the body is written as a nested message under
        // the given field.
        return new ProtoCodec.Writer().writeInt(1, sequence).writeMessage(field, body).toByteArray();
    }

    /**
     * A pad-state command (sequence 7, field 7). Its body holds the mode in field 1, key flags in
     * field 4 and the x axis as a float in field 5. In the trace, padState(1, 1, 0f) arrives as a
     * BUTTON_A down and padState(2, 0, -1f) as a DPAD_LEFT down.
     */
    private static byte[] padState(int mode, int keyFlags, float x) {
        return command(7, 7, new ProtoCodec.Writer().writeInt(1, mode).writeInt(4, keyFlags).writeFloat(5, x)
                .toByteArray());
    }

    @Test
    public void aPhonePadDiscoversConnectsPressesListsGamesAndLeaves() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        // the user's games: five downloaded from the stand-in as the app downloads games
        KoGameManager games = KoGameManager.getInstance();
        // Ids 1001 to 1005, each with package "<id>.nes" and an image on the StandInServer as its
        // file.
        for (int id = 1001; id <= 1005; id++) {
            Game game = new Game();
            game.setID(id);
            game.setType(Game.TYPE_NES);
            game.setPackageName(id + ".nes");
            game.setFileUrl(server.getBaseUrl() + "/res/img/game" + id + ".png");
            game.setFilePath(new File(app.getFilesDir(), "games").getAbsolutePath());
            games.downloadGame(game, "test");
        }
        // Every one of the five must be installed before the pad asks for the list.
        AppHost.until(() -> games.getSortedGames().stream().allMatch(g -> g.getStatus() == Game.STATUS_INSTALLED), 100, 20);
        // Android hands the service's binder to the app's side of the SDK when it binds
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(VGPIntent.ACTION)
                .setPackage(app.getPackageName()), new ComponentName(app, VirtualGamdPadService.class), IVGPSImp.mBinder);
        // UDP 31121 is one port per machine: wait while another run on this machine holds it
        service = Robolectric.buildService(VirtualGamdPadService.class).create();
        // Up to 120 tries, 500 ms apart (about a minute). Each try where GamePadServer has no
        // thread destroys the service and builds a fresh one.
        for (int i = 0; i < 120 && GamePadServer.getInstance().thread == null; i++) {
            Thread.sleep(500);
            service.destroy();
            service = Robolectric.buildService(VirtualGamdPadService.class).create();
        }
        IVGPSImp.mBinder.registListener(new IOnPlayerListenerAidl.Stub() {
            @Override
            public void OnPlayerEnter(Player player) {
                heard.add("enter");
            }

            @Override
            public void OnPlayerExit(Player player) {
                heard.add("exit");
            }

            @Override
            public boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent) {
                heard.add(keyEvent.getAction() + ":" + keyEvent.getKeyCode());
                return true;
            }

            @Override
            public boolean onPlayerMotionEvent(Player player, MotionEvent motionEvent) {
                return true;
            }
        });
        pad = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // The 100 ms timeout is what lets receive interleave host steps with waiting.
        pad.setSoTimeout(100);

        // Command 1 with an empty body under field 2 is answered with sequence 2.
        assertEquals(2, ask(command(1, 2, null)).getSequence());
        // A malformed datagram; the identical discovery answer next shows the server kept serving.
        send(new byte[] {(byte) 0xff, 0x7f, 0x13});
        assertEquals(2, ask(command(1, 2, null)).getSequence());
        // Connecting with the pad name "Phone Pad" (sequence 3) is answered with sequence 4 and
        // makes the player enter.
        assertEquals(4, ask(command(3, 3, new ProtoCodec.Writer().writeString(1, "Phone Pad").toByteArray()))
                .getSequence());
        AppHost.until(() -> heard.contains("enter"), 10, 2);
        // a pad coming in opens the app
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
        send(padState(1, 1, 0f));
        send(padState(2, 0, -1f));
        // Three entries means enter plus both key-downs.
        AppHost.until(() -> heard.size() == 3, 10, 2);
        // The list request is answered with two datagrams, read in turn below.
        send(command(8, 10, null));
        GameListPage first = page(receive());
        GameListPage second = page(receive());
        // Picks game 1003 by id in field 1 of the body.
        send(command(10, 10, new ProtoCodec.Writer().writeInt(1, 1003).toByteArray()));
        // the game picked on the pad starts as its shortcut starts it
        AppHost.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10, 2);
        // The started activity carries the picked id under "KOExtenal_Game_ID".
        assertEquals(1003, shadowOf(app).getNextStartedActivity().getIntExtra("KOExtenal_Game_ID", 0));
        // Leaving (sequence 5) is answered with 6 and fires the exit callback.
        assertEquals(6, ask(command(5, 5, null)).getSequence());
        AppHost.until(() -> heard.contains("exit"), 10, 2);

        // four a page: the first (stage 1), then the rest (stage 2)
        assertEquals(Arrays.asList(1, 2), Arrays.asList(first.getPort(), second.getPort()));
        // Five games at four a page leave one on the second page. Ids are sorted because the order
        // within the pages is not asserted.
        List<Integer> listed = gameIds(first);
        assertEquals(4, listed.size());
        listed.addAll(gameIds(second));
        Collections.sort(listed);
        assertEquals(Arrays.asList(1001, 1002, 1003, 1004, 1005), listed);
        assertEquals("[enter, 0:" + KeyEvent.KEYCODE_BUTTON_A + ", 0:" + KeyEvent.KEYCODE_DPAD_LEFT + ", exit]",
                heard.toString());

        // a second phone (127.0.0.2) comes in while a screen of the app takes the pads' input: the one that left stays gone
        GamePadManager.getInstance().switchContext(Robolectric.buildActivity(Activity.class).setup().get());
        pad.close();
        // A different source address makes this pad a new client.
        pad = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
        pad.setSoTimeout(100);
        assertEquals(4, ask(command(3, 3, new ProtoCodec.Writer().writeString(1, "Phone Pad").toByteArray()))
                .getSequence());
        // The second pad is player -2. The extra step below gives time for a stale first player
        // (-1) to reappear, and it must not.
        AppHost.until(() -> GamePadManager.getInstance().getPlayer(-2) != null, 10, 2);
        AppHost.step();
        assertNull(GamePadManager.getInstance().getPlayer(-1));
    }

    @Test
    public void aClientWhoseListenerFailsLeavesTheOtherClientsTheirKeys() throws Exception {
        // The first listener throws on every key and the second records them. Both a down (0) and
        // an up (1) must still reach the second listener.
        VirtualGamePadBinder binder = new VirtualGamePadBinder();
        binder.registListener(new VirtualGamePadBinder() {
            @Override
            public boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent) {
                throw new IllegalStateException("a bug in this client");
            }
        });
        binder.registListener(new VirtualGamePadBinder() {
            @Override
            public boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent) {
                heard.add(keyEvent.getAction() + ":" + keyEvent.getKeyCode());
                return true;
            }
        });
        binder.onPlayerKeyEvent(new Player(), new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        binder.onPlayerKeyEvent(new Player(), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals("[0:" + KeyEvent.KEYCODE_BUTTON_A + ", 1:" + KeyEvent.KEYCODE_BUTTON_A + "]", heard.toString());
    }
}
