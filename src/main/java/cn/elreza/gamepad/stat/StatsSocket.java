/*
 * Wraps a lazily opened TCP socket with a 3-second connect and read timeout, and hands out one
 * shared DataOutputStream; both methods are synchronized.
 */
package cn.elreza.gamepad.stat;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class StatsSocket {
    private int port = 18080;
    final int timeout = 3000;
    private String host;
    private Socket socket = null;
    DataOutputStream output;

    public StatsSocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * This is a no-op once connected. On failure, socket is reset to null so that a later call can
     * retry, and the exception is rethrown.
     */
    public final synchronized void connect() throws IOException {
        if (null == socket) {
            socket = new Socket();
            InetSocketAddress target = new InetSocketAddress(host, port);
            try {
                socket.setSoTimeout(timeout);
                socket.connect(target, timeout);
            } catch (IOException e) {
                e.printStackTrace();
                socket = null;
                throw e;
            }
        }
    }

    /**
     * Throws IllegalStateException before connect succeeds, and returns null if the socket's
     * stream cannot be obtained.
     */
    public final synchronized DataOutputStream getOutput() {
        if (null == socket) {
            throw new IllegalStateException("socket not connect");
        }
        try {
            if (null == output) {
                output = new DataOutputStream(socket.getOutputStream());
            }
            return output;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
