/*
 * Event loop for UdpServer's selector that switches the datagram key between read and write
 * interest. A readable key takes one datagram, parses it as an Envelope and passes it to the
 * listener's onMessage. A writable key polls and sends one queued packet. After each pass, the
 * listener's hasPending decides whether write interest is added. The select timeout backs off
 * through 1, 2, 4, 8 and 16 ms while nothing is pending and returns to 1 ms when something is. The
 * loop runs until UdpServer.closed is set, then closes the channels.
 */
package cn.elreza.gamepad.server;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.Iterator;

/**
 * Runnable for network
 */
public final class SelectorLoop implements Runnable {

    final GamePadServer server;

    public SelectorLoop(GamePadServer server) {
        this.server = server;
    }

    @Override
    public final void run() {

        UdpServer server = UdpServer.getInstance();
        // Timeouts in ms used for select; counter indexes this array.
        long timeouts[] = new long[]{1, 2, 4, 8, 16};
        int counter = 0;
        // openSocket must have succeeded first, since it sets up selector and serverKey and sets
        // closed to false.
        while (!server.closed) {
            try {
                server.selector.select(timeouts[counter]);
                Iterator<SelectionKey> itKeys = server.selector.selectedKeys().iterator();

                while (itKeys.hasNext()) {
                    SelectionKey selectionKey = itKeys.next();
                    // The key must be removed from the selected set by hand, or the selector would
                    // report it again without fresh readiness.
                    itKeys.remove();
                    try {
                        if (selectionKey.isValid()) {

                            //need a read
                            if (selectionKey.isReadable()) {
                                DatagramChannel dc = (DatagramChannel) selectionKey.channel();
                                UdpServer.ReadBuffer attachment = (UdpServer.ReadBuffer) selectionKey.attachment();

                                //clear
                                ((Buffer) attachment.buffer).clear();
                                // In non-blocking mode receive returns null when no datagram is
                                // waiting. Bytes beyond the 8192-byte buffer are silently
                                // discarded.
                                SocketAddress addr = dc.receive(attachment.buffer);

                                //解包
                                cn.elreza.gamepad.server.Envelope komsg = null;
                                try {
                                    byte[] value;
                                    int size;
                                    // After receive, position equals the datagram length, and the
                                    // backing array of an allocated buffer starts at index 0. A
                                    // 37-byte datagram therefore becomes a 37-byte array.
                                    int capacity = attachment.buffer.position();
                                    byte[] src = attachment.buffer.array();
                                    size = capacity;
                                    value = new byte[size];
                                    for (int i = 0; i < capacity; i++) {
                                        value[i] = src[i];
                                    }
                                    // A parse failure is caught and printed, and komsg stays null
                                    // so nothing is delivered. Interest still switches to write
                                    // below.
                                    komsg = cn.elreza.gamepad.server.Envelope.parseFrom(value);


                                    if (komsg.getSequence() == 7) {
                                        StringBuilder stringBuilder = new StringBuilder("Socket: read -> msg :[");
                                        stringBuilder.append(komsg.toString().replace("\n", " "));
                                        stringBuilder.append("]");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //通知message
                                if (komsg != null && server.listener != null) {
                                    // onMessage runs on this loop's thread, so slow work there
                                    // delays all network I/O.
                                    server.listener.onMessage(komsg, addr);
                                }

                                //set to write
                                selectionKey.interestOps(SelectionKey.OP_WRITE);
                            } else if (selectionKey.isWritable()) {
                                //取要发送的包
                                UdpServer.OutPacket pkt = server.listener == null ? null : server.listener.poll();
                                // poll returns null on an empty queue, and then nothing is sent
                                // this turn.
                                if (pkt != null && pkt.message != null) {
                                    if (pkt.message != null && pkt.message.getSequence() == 7) {
                                        StringBuilder stringBuilder = new StringBuilder("Socket: write -> msg :[");
                                        stringBuilder.append(pkt.message.toString().replace("\n", " "));
                                        stringBuilder.append("]");
                                    }
                                    ((DatagramChannel) selectionKey.channel()).send(ByteBuffer.wrap(pkt.message.toByteArray()), pkt.address);
                                }

                                //set to read
                                selectionKey.interestOps(SelectionKey.OP_READ);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //需要通知发送？
                if (server.serverKey.isValid()) {
                    // serverKey is the only key openSocket registers, and this overrides whatever
                    // interest was set inside the key loop above. Pending packets reset the
                    // backoff to 1 ms; idle passes step it up.
                    if (server.listener != null && server.listener.hasPending()) {
                        counter = 0;
                        //set to write: read and write
                        server.serverKey.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                    } else {
                        //just set to read
                        server.serverKey.interestOps(SelectionKey.OP_READ);
                        counter++;
                        // Clamps at the last index, so an idle loop waits up to 16 ms per select.
                        if (counter >= timeouts.length) {
                            counter = timeouts.length - 1;
                        }
                    }
                }

            } catch (IOException e) {
                // Errors from select are printed and the loop continues until closed is set.
                e.printStackTrace();
            } catch (ClosedSelectorException e) {
                e.printStackTrace();
            }
        }

        //close all
        server.closeAll();
        // Ensures closed reads true once the loop has cleaned up.
        UdpServer.getInstance().closed = true;
    }
}
