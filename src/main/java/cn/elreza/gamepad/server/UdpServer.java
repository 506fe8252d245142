/*
 * Singleton that holds the non-blocking UDP socket. openSocket binds a DatagramChannel on port
 * 31121, registers it with a selector for read and write, and attaches a reusable read buffer.
 * SelectorLoop drives the selector and closeAll tears it down. GamePadServer sets listener and
 * calls selector.wakeup, which needs openSocket to have succeeded first.
 */
package cn.elreza.gamepad.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

/**
 * Android TV Server server的实现的核心，负责socket的监听和数据通信
 * UdpServer运用非阻塞实现了Socket通信，Server和Client建立只需要简单的UDP连接
 */
public final class UdpServer {

    private static UdpServer instance;
    /**
     * Set false by a successful openSocket. SelectorLoop runs while it is false.
     */
    public boolean closed;
    Selector selector;
    SelectionKey serverKey;
    PacketHandler listener;

    public static synchronized UdpServer getInstance() {
        if (instance == null) {
            instance = new UdpServer();
        }
        return instance;
    }

    /**
     * Returns false on any IOException during setup. selector and serverKey stay null until setup
     * completes.
     */
    public final boolean openSocket() {
        boolean result = true;
        try {
            selector = Selector.open();
            DatagramChannel dc = DatagramChannel.open();
            InetSocketAddress isa = new InetSocketAddress(31121);
            // Binds on all local addresses at port 31121. Another bind while this channel is open
            // fails, and the method returns false.
            dc.socket().bind(isa);
            dc.configureBlocking(false);
            // Starts with both interests. SelectorLoop replaces them after its first pass.
            serverKey = dc.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);
            ReadBuffer buffer = new ReadBuffer();
            serverKey.attach(buffer);

            closed = false;

        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Cancels each key and closes its channel. Only an IOException makes the result false; other
     * exceptions are just printed.
     */
    final boolean closeAll() {
        boolean result = true;
        Iterator<SelectionKey> iter = selector.keys().iterator();

        while (iter.hasNext()) {
            try {
                SelectionKey key1 = iter.next();
                //close channel
                key1.cancel();
                //close selector
                key1.channel().close();
                //remove
                iter.remove();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * DatagramChannel's Reuseable ByteBuffer
     */
    final class ReadBuffer {
        /**
         * Datagrams longer than 8192 bytes are truncated on receive.
         */
        int bufferSize = 8192;
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

        public ReadBuffer() {
        }
    }

    /**
     * Pairs one message with the address it is sent to.
     */
    public static final class OutPacket {
        cn.elreza.gamepad.server.Envelope message;
        SocketAddress address;

        public OutPacket(cn.elreza.gamepad.server.Envelope message, SocketAddress address) {
            this.message = message;
            this.address = address;
        }
    }

    /**
     * onMessage is called once per decoded datagram, hasPending after every select pass, and poll
     * once per writable event.
     */
    interface PacketHandler {
        boolean hasPending();

        OutPacket poll();

        void onMessage(cn.elreza.gamepad.server.Envelope message, SocketAddress remoteAddress);
    }
}
