package cn.elreza.gamepad.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.virtual.IOnPlayerListenerAidl;
import cn.elreza.gamepad.virtual.IVGPSImp;
import cn.elreza.gamepad.virtual.VirtualGamdPadService;
import cn.elreza.ko.mobile.arena.AppHost;
import standin.server.StandInServer;

/** The virtual gamepad server (VirtualGamdPadService) as a phone's pad app talks to it over UDP 31121. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GamePadServerTest {

    private StandInServer server;
    private ServiceController<VirtualGamdPadService> service;
    private DatagramSocket pad;
    private final List<String> heard = new ArrayList<>();

    @After
    public void stop() throws Exception {
        Thread loop = GamePadServer.getInstance().thread;
        service.destroy();
        pad.close();
        server.stop();
        UdpServer.getInstance().selector.wakeup();
        if (loop != null) {
            loop.join(2000);
        }
    }

    private void send(byte[] datagram) throws Exception {
        pad.send(new DatagramPacket(datagram, datagram.length, InetAddress.getLoopbackAddress(), 31121));
    }

    private Envelope ask(byte[] datagram) throws Exception {
        send(datagram);
        byte[] buf = new byte[8192];
        DatagramPacket reply = new DatagramPacket(buf, buf.length);
        for (int i = 0; ; i++) {
            AppHost.step();
            try {
                pad.receive(reply);
                return Envelope.parseFrom(Arrays.copyOf(buf, reply.getLength()));
            } catch (java.net.SocketTimeoutException e) {
                if (i == 20) {
                    throw e;
                }
            }
        }
    }

    private static byte[] command(int sequence, int field, byte[] body) {
        return new ProtoCodec.Writer().writeInt(1, sequence).writeMessage(field, body).toByteArray();
    }

    private static byte[] padState(int mode, int keyFlags, float x) {
        return command(7, 7, new ProtoCodec.Writer().writeInt(1, mode).writeInt(4, keyFlags).writeFloat(5, x)
                .toByteArray());
    }

    @Test
    public void aPhonePadDiscoversConnectsPressesListsGamesAndLeaves() throws Exception {
        server = AppHost.startServer();
        AppHost.app();
        // UDP 31121 is one port per machine: wait while another run on this machine holds it
        service = Robolectric.buildService(VirtualGamdPadService.class).create();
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
        pad.setSoTimeout(100);

        assertEquals(2, ask(command(1, 2, null)).getSequence());
        send(new byte[] {(byte) 0xff, 0x7f, 0x13});
        assertEquals(2, ask(command(1, 2, null)).getSequence());
        assertEquals(4, ask(command(3, 3, new ProtoCodec.Writer().writeString(1, "Phone Pad").toByteArray()))
                .getSequence());
        AppHost.until(() -> heard.contains("enter"), 10, 2);
        send(padState(1, 1, 0f));
        send(padState(2, 0, -1f));
        AppHost.until(() -> heard.size() == 3, 10, 2);
        Envelope games = ask(command(8, 10, null));
        assertEquals(6, ask(command(5, 5, null)).getSequence());
        AppHost.until(() -> heard.contains("exit"), 10, 2);

        assertEquals(9, games.getSequence());
        assertEquals("[enter, 0:" + KeyEvent.KEYCODE_BUTTON_A + ", 0:" + KeyEvent.KEYCODE_DPAD_LEFT + ", exit]",
                heard.toString());
    }
}
