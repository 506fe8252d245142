/*
 * Static bridge between native code and a messenger-bound remote service. init creates the shared
 * MessengerClient and registers a listener that forwards incoming JSON and byte messages to the
 * native handlers. The same listener turns connection timeouts and losses into error JSON for
 * those handlers. Outgoing JSON and byte messages go first to every registered MessageSendListener
 * and then to the client, which queues them and sends them once bound. remoteClientStub is shared
 * by all methods: the listener methods dereference it unchecked, so init must run first, while the
 * send methods return ERR_NOT_INIT when it is null.
 */
package com.belviria.bridge.client;

import android.app.Application;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.belviria.remote.MessageListener;
import com.belviria.remote.messenger.MessengerClient;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteClient {
    private static final String TAG = "post-client-bridge";
    /**
     * Observers told of every outgoing message before it is sent; a Vector, so add and remove are
     * synchronized.
     */
    private static Vector<MessageSendListener> mMessageSendListeners = new Vector();
    /**
     * Set by init and null until then; each init replaces it with a fresh client.
     */
    public static MessengerClient remoteClientStub;
    public static final int ERR_NOT_INIT = -1;
    public static final int ERR_NO_ERR = 0;

    /**
     * Removes a receive listener directly from the client's list; a null listener is ignored, but
     * the client itself must already exist.
     */
    public static void removeMsgListener(MessageListener listener) {
        MessengerClient client = remoteClientStub;
        if (listener != null) {
            client.listeners.remove(listener);
        }
        StringBuilder sizeMessage = new StringBuilder("Listener  size:");
        sizeMessage.append(client.listeners.size());
    }

    public static void addMsgListener(MessageSendListener listener) {
        mMessageSendListeners.add(listener);
    }

    public static void removeMsgListener(MessageSendListener listener) {
        mMessageSendListeners.remove(listener);
    }

    /**
     * Delegates to the client, which throws NullPointerException for null and ignores a listener
     * it already holds.
     */
    public static void addMsgListener(MessageListener listener) {
        remoteClientStub.addListener(listener);
    }

    /**
     * An empty or null package keeps the current default; otherwise the client constructor stores
     * the given package for every later bind.
     */
    public static void init(Application application, String servicePackage) {
        if (TextUtils.isEmpty(servicePackage)) {
            remoteClientStub = new MessengerClient(application);
        } else {
            remoteClientStub = new MessengerClient(application, servicePackage);
        }

        // Listeners added to a client from an earlier init are not carried over, because each init
        // builds a new client.
        remoteClientStub.addListener(new MessageListener() {
            @Override
            public void handleMessengerConnectTimeOut() {
                // The timeout becomes an onErrBack post whose parcel holds the code, the message
                // and its length (31 here), so native code receives it like any other JSON
                // message.
                JSONObject message = new JSONObject();

                try {
                    message.put("post", "onErrBack");
                    JSONObject parcel = new JSONObject();
                    parcel.put("errCode", 1609);
                    parcel.put("errMsg", "ERRCODE_SERVICE_CONNECT_TIEMOUT");
                    parcel.put("errMsgLen", "ERRCODE_SERVICE_CONNECT_TIEMOUT".length());
                    message.put("parcel", parcel);
                    RemoteClient.handleJSONMessage(message.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void handleMessengerDisConnect(Messenger messenger) {
                // Same onErrBack shape as the timeout, with a message length of 26.
                JSONObject message = new JSONObject();

                try {
                    message.put("post", "onErrBack");
                    JSONObject parcel = new JSONObject();
                    parcel.put("errCode", 1608);
                    parcel.put("errMsg", "ERRCODE_SERVICE_DISCONNECT");
                    parcel.put("errMsgLen", "ERRCODE_SERVICE_DISCONNECT".length());
                    message.put("parcel", parcel);
                    RemoteClient.handleJSONMessage(message.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void handleMessage(int action, byte[] data) {
                RemoteClient.handleByteMessage(action, data);
            }

            // Nothing is forwarded on connect; the client sends queued messages itself.
            @Override
            public void handleMessengerConnect(Messenger messenger) {
            }

            @Override
            public void handleMessage(String json) {
                RemoteClient.handleJSONMessage(json);
            }
        });
    }

    /**
     * The first byte is read for a log text, so data must hold at least one byte. Returns
     * ERR_NO_ERR once the client accepts the message, even if it is only queued until binding.
     */
    public static int sendByteMessage(int action, byte[] data) {
        StringBuilder logMessage = new StringBuilder("sendByteMessage action");
        logMessage.append(action);
        logMessage.append(" data");
        logMessage.append(data[0]);
        // Send listeners see the message even when no client exists, and their return values are
        // ignored.
        Iterator iterator = mMessageSendListeners.iterator();

        while(iterator.hasNext()) {
            ((MessageSendListener)iterator.next()).onSendByteMessage(action, data);
        }

        // Starts at ERR_NOT_INIT and becomes 0 only when sendMessage returns without throwing, so
        // a RemoteException also yields -1.
        byte result = -1;
        if (remoteClientStub != null) {
            try {
                remoteClientStub.sendMessage(action, data);
                result = ERR_NO_ERR;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w("post-client-bridge", "Not Init ");
        }

        return result;
    }

    /**
     * Works like sendByteMessage for JSON, but queues and drains on the client's public fields
     * here instead of calling a client method.
     */
    public static int sendJSONMessage(String json) {
        Iterator iterator = mMessageSendListeners.iterator();

        while(iterator.hasNext()) {
            ((MessageSendListener)iterator.next()).onSendJSONMessage(json);
        }

        byte result = -1;
        if (remoteClientStub != null) {
            try {
                MessengerClient client = remoteClientStub;
                client.pendingJsonMessages.offer(json);
                // While the service is not yet bound, the message stays queued and goes out as
                // soon as the service is bound.
                client.connect();
                if (client.serviceMessenger != null) {
                    // flush every queued JSON message to the bound service
                    while (client.pendingJsonMessages.size() > 0) {
                        // Uses the same what value and replyTo as byte messages, but puts the text
                        // under the json key, which the receiving handler reads when no bytes
                        // entry is present.
                        Message message = Message.obtain(null, 1);
                        message.replyTo = client.clientMessenger;
                        Bundle bundle = new Bundle();
                        bundle.putString("json", client.pendingJsonMessages.poll());
                        message.setData(bundle);
                        try {
                            client.serviceMessenger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                result = ERR_NO_ERR;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w("post-client-bridge", "Not Init ");
        }

        return result;
    }

    /**
     * Implemented in native code; receives every incoming JSON message and the error posts built
     * in init.
     */
    public static native void handleJSONMessage(String json);

    public static native void handleByteMessage(int action, byte[] data);

    /**
     * Hooks called with each outgoing message before it reaches the client; the int they return is
     * not used.
     */
    public interface MessageSendListener {
        int onSendJSONMessage(String json);

        int onSendByteMessage(int action, byte[] data);
    }
}
