/*
 * Receiver of incoming JSON or byte messages and of service connect, disconnect and timeout
 * events.
 */
package com.belviria.remote;

import android.os.Messenger;

public interface MessageListener {
    void handleMessengerConnectTimeOut();

    void handleMessage(String json);

    void handleMessage(int action, byte[] data);

    void handleMessengerDisConnect(Messenger messenger);

    void handleMessengerConnect(Messenger messenger);
}
