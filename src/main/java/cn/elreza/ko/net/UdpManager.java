/*
 * Sends text datagrams to one resolved host and receives replies on background threads, posting
 * each one to an Android Handler. The constructor binds the local socket to the same port number
 * it sends to. send, the receiver and close all share that one socket.
 */
package cn.elreza.ko.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpManager {
    public static final int RESULT_DATA = 1;

    private InetAddress mIPAddress = null;
    private int mPort = 0;
    private DatagramSocket mSocket = null;

    public UdpManager(String serverIP, int port) throws SocketException, UnknownHostException {
        mIPAddress = InetAddress.getByName(serverIP);
        mSocket = new DatagramSocket(port);
        mPort = port;
    }

    public void receive(Handler handler) {
        // handl means handler
        final Handler handl = handler;

        // UDP receiving in a Thread
        Thread receiverThread = new Thread(new ReceiverRunner(handl));
        // Each call starts a new thread that handles exactly one datagram and then ends.
        receiverThread.start();
    }

    public void send(String data) {
        if (!TextUtils.isEmpty(data)) {
            // String.getBytes() uses the platform default charset; a send failure is printed and
            // dropped.
            DatagramPacket packet = new DatagramPacket(data.getBytes(), data.getBytes().length, mIPAddress, mPort);

            try {
                mSocket.send(packet);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void close() {
        mSocket.close();
    }

    public class ReceiverRunner implements Runnable {
        private Handler mHandler = null;

        ReceiverRunner(Handler handler) {
            this.mHandler = handler;
        }

        @Override
        public void run() {
            // A datagram longer than 1024 bytes is cut to fit this buffer.
            byte[] resultBuff = new byte[1024];
            DatagramPacket result = new DatagramPacket(resultBuff, resultBuff.length);

            try {
                // Blocks until a datagram arrives. Closing the socket makes this call throw, which
                // is printed and posts no message.
                mSocket.receive(result);
                String resultString = new String(result.getData(), result.getOffset(), result.getLength());

                // The handler receives what RESULT_DATA with the decoded text as obj.
                Message msg = mHandler.obtainMessage(RESULT_DATA);
                msg.obj = resultString;

                mHandler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
