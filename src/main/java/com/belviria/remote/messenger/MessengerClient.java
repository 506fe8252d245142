/*
 * Binds to a Messenger-based remote service and exchanges byte and JSON messages with it. Outgoing
 * messages are queued first, and connect starts a bind if no service messenger is set yet. The
 * queue goes out at once when already bound, or from flushPending when the connection callback
 * arrives. Replies reach a main-looper Handler, which passes byte payloads with their action to
 * every listener, and passes JSON text on a later loop pass. Connect, disconnect and a 2000 ms
 * connect timeout are reported to the listeners, and a disconnect empties the listener list.
 */
package com.belviria.remote.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.belviria.remote.MessageListener;
import com.belviria.remote.RemoteConfig;

import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Extends RemoteConfig for its static servicePackage, which every instance shares as the package
 * of the bound service.
 */
public final class MessengerClient extends RemoteConfig {
    final int maxPending = 10;
    /**
     * JSON messages waiting for a bound service; public because RemoteClient also fills and drains
     * it.
     */
    public Queue<String> pendingJsonMessages;
    /**
     * Byte payloads and their actions sit in two parallel queues that are offered and polled
     * together, so the nth payload pairs with the nth action.
     */
    private Queue<byte[]> pendingBytes;
    private Queue<Integer> pendingActions;
    private Context context;
    public Vector<MessageListener> listeners;
    /**
     * Non-null means bound; volatile so a value set in the connection callbacks is seen by threads
     * that send.
     */
    public volatile Messenger serviceMessenger;
    /**
     * Wraps the handler and is passed as replyTo, so the service's replies arrive at that handler.
     */
    public volatile Messenger clientMessenger;
    private Handler handler;
    ServiceConnection serviceConnection;
    /**
     * Posted on the first connect; reports a timeout if the client is still unbound 2000 ms later.
     */
    Runnable connectTimeoutTask;

    /**
     * Each listener is held once, so it hears each event once.
     */
    public void addListener(MessageListener listener) {
        if (listener == null) {
            throw new NullPointerException(" pListener can not be null");
        } else {
            if (this.listeners.contains( listener)) {
                Log.w("post-client", "pListener had be add");
            } else {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Synchronized with flushPending, so only one thread drains the paired queues at a time and an
     * action is never split from its payload.
     */
    public final synchronized void sendMessage(int action, byte[] data) throws RemoteException {
        this.pendingBytes.offer(data);
        this.pendingActions.offer(action);
        // bindService returns before the connection callback runs, so on a first call the data
        // stays queued for flushPending.
        this.connect();
        if  (this.serviceMessenger != null) {
            while(this.pendingBytes.size() > 0) {
                Messenger clientMessenger = this.clientMessenger;
                // Unboxing the polled Integer relies on the action queue being as long as the byte
                // queue.
                int act = this.pendingActions.poll();
                byte[] dataBytes = this.pendingBytes.poll();
                // The action goes in arg1 and the payload under the bytes key, the same layout the
                // handler reads on incoming messages.
                Message message = Message.obtain(null, 1);
                message.replyTo = clientMessenger;
                message.arg1 = act;
                Bundle bundle = new Bundle();
                bundle.putByteArray("bytes", dataBytes);
                message.setData(bundle);
                // A RemoteException propagates to the caller and leaves any later entries queued.
                this.serviceMessenger.send(message);
            }

        }
    }

    /**
     * Drains byte messages first and JSON second, and stops if the service messenger is cleared
     * meanwhile. A failed send is logged and ends the whole drain, leaving the rest queued.
     */
    private synchronized void flushPending() {
        try {
            while (this.serviceMessenger != null && this.pendingBytes.size() > 0) {
                Message message = Message.obtain(null, 1);
                message.replyTo = this.clientMessenger;
                message.arg1 = this.pendingActions.poll();
                Bundle bundle = new Bundle();
                bundle.putByteArray("bytes", this.pendingBytes.poll());
                message.setData(bundle);
                this.serviceMessenger.send(message);
            }
            while (this.serviceMessenger != null && this.pendingJsonMessages.size() > 0) {
                Message message = Message.obtain(null, 1);
                message.replyTo = this.clientMessenger;
                Bundle bundle = new Bundle();
                bundle.putString("json", this.pendingJsonMessages.poll());
                message.setData(bundle);
                this.serviceMessenger.send(message);
            }
        } catch (RemoteException e) {
            Log.w("post-client", "send failed", e);
        }
    }

    /**
     * Does nothing once bound. Each call while unbound creates a new client messenger and issues
     * another bindService. clientMessenger is never reset to null, so the timeout is posted only
     * on this client's very first attempt.
     */
    public final void connect() {
        if (this.serviceMessenger == null) {
            if (this.clientMessenger == null) {
                this.handler.postDelayed(this.connectTimeoutTask, 2000L);
            }

            this.clientMessenger = new Messenger(this.handler);
            Intent intent = new Intent();
            // The target is the RemoteService class inside whichever package servicePackage holds
            // at the time of the call.
            intent.setClassName(servicePackage, "com.belviria.remote.server.RemoteService");
            // BIND_AUTO_CREATE starts the service if it is not running; the outcome arrives
            // through serviceConnection.
            this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Binds to the default servicePackage from RemoteConfig, unless the two-argument constructor
     * has since changed it.
     */
    public MessengerClient(Context context) {
        this.pendingJsonMessages = new ConcurrentLinkedQueue();
        this.pendingBytes = new ConcurrentLinkedQueue();
        this.pendingActions = new ConcurrentLinkedQueue();
        this.listeners = new Vector();
        // Bound to the main looper, so incoming messages, the timeout task and JSON dispatch all
        // run on the main thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                if (MessengerClient.this.handler == null) {
                    Log.w("post-client", "this client had disconnect");
                } else {
                    // A message with a bytes entry is dispatched as binary, with arg1 as the
                    // action; any other message is read as JSON.
                    byte[] bytes = message.getData().getByteArray("bytes");
                    if (bytes != null) {
                        for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                            if (MessengerClient.this.listeners.get(i) != null) {
                                MessengerClient.this.listeners.get(i).handleMessage(message.arg1, bytes);
                            }
                        }
                    } else {
                        final String jsonString = message.getData().getString("json");
                        // Null or empty JSON is dropped; otherwise listeners are called from a
                        // Runnable posted for a later pass of the main loop.
                        if (!TextUtils.isEmpty(jsonString)) {
                            MessengerClient.this.handler.post(new Runnable() {
                                public final void run() {
                                    for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                                        if (MessengerClient.this.listeners.get(i) != null) {
                                            MessengerClient.this.listeners.get(i).handleMessage(jsonString);
                                        }
                                    }

                                }
                            });
                        }

                    }
                }
            }
        };
        this.serviceConnection = new ServiceConnection() {

            public final void onServiceConnected(ComponentName name, IBinder service) {
                // Data queued while binding is sent as soon as the messenger is set.
                MessengerClient.this.serviceMessenger = new Messenger(service);
                // Queued messages are sent before any listener hears of the connection.
                MessengerClient.this.flushPending();
                for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                    if (MessengerClient.this.listeners.get(i) != null) {
                        MessengerClient.this.listeners.get(i).handleMessengerConnect(MessengerClient.this.serviceMessenger);
                    }
                }
            }

            // Listeners receive the messenger that was lost, since it is nulled only afterwards.
            // The list is then emptied, so listeners must be added again to see later events.
            public final void onServiceDisconnected(ComponentName name) {
                for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                    if (MessengerClient.this.listeners.get(i) != null) {
                        MessengerClient.this.listeners.get(i).handleMessengerDisConnect( MessengerClient.this.serviceMessenger);
                    }
                }

                MessengerClient.this.serviceMessenger = null;
                StringBuilder logMessage = (new StringBuilder("onServiceDisconnected:"));
                logMessage.append(name);
                Log.w("post-client", logMessage.toString());
                MessengerClient.this.listeners.removeAll(MessengerClient.this.listeners);
            }
        };
        // If still unbound, each listener gets a timeout event; otherwise the task only removes
        // any further postings of itself.
        this.connectTimeoutTask = new Runnable() {
            public final void run() {
                if (MessengerClient.this.serviceMessenger == null) {
                    StringBuilder logMessage = (new StringBuilder("try timeout ms "));
                    final long timeoutMs = 2000L;
                    logMessage.append(timeoutMs);
                    Log.w("post-client", logMessage.toString());

                    for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                        if (MessengerClient.this.listeners.get(i) != null) {
                            MessengerClient.this.listeners.get(i).handleMessengerConnectTimeOut();
                        }
                    }

                } else {
                    MessengerClient.this.handler.removeCallbacks(this);
                }
            }
        };
        // The context is used only by connect, for bindService.
        this.context = context;
    }

    /**
     * Same setup as the single-argument constructor, but it also overwrites the static
     * servicePackage, which changes the target for every client that binds afterwards.
     */
    public MessengerClient(Context context, String pkg) {


        this.pendingJsonMessages = new ConcurrentLinkedQueue();
        this.pendingBytes = new ConcurrentLinkedQueue();
        this.pendingActions = new ConcurrentLinkedQueue();
        this.listeners = new Vector();
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                if (MessengerClient.this.handler == null) {
                    Log.w("post-client", "this client had disconnect");
                } else {
                    byte[] bytes = message.getData().getByteArray("bytes");
                    if (bytes != null) {
                        for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                            if (MessengerClient.this.listeners.get(i) != null) {
                                MessengerClient.this.listeners.get(i).handleMessage(message.arg1, bytes);
                            }
                        }
                    } else {
                       final String jsonString = message.getData().getString("json");
                        if (!TextUtils.isEmpty(jsonString)) {
                            MessengerClient.this.handler.post(new Runnable() {
                                public final void run() {
                                    for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                                        if (MessengerClient.this.listeners.get(i) != null) {
                                            MessengerClient.this.listeners.get(i).handleMessage(jsonString);
                                        }
                                    }

                                }
                            });
                        }

                    }
                }
            }
        };
        this.serviceConnection = new ServiceConnection() {

            public final void onServiceConnected(ComponentName name, IBinder service) {
                // Set before flushing, because flushPending stops at once while the messenger is
                // null.
                MessengerClient.this.serviceMessenger = new Messenger(service);
                MessengerClient.this.flushPending();
                for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                    if (MessengerClient.this.listeners.get(i) != null) {
                        MessengerClient.this.listeners.get(i).handleMessengerConnect(MessengerClient.this.serviceMessenger);
                    }
                }
            }

            public final void onServiceDisconnected(ComponentName name) {
                for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                    if (MessengerClient.this.listeners.get(i) != null) {
                        MessengerClient.this.listeners.get(i).handleMessengerDisConnect( MessengerClient.this.serviceMessenger);
                    }
                }
                MessengerClient.this.serviceMessenger = null;
                StringBuilder logMessage = (new StringBuilder("onServiceDisconnected:"));
                logMessage.append(name);
                Log.w("post-client", logMessage.toString());
                // As in the other constructor, the list is emptied after listeners are told of the
                // disconnect.
                MessengerClient.this.listeners.removeAll(MessengerClient.this.listeners);
            }
        };
        this.connectTimeoutTask = new Runnable() {
            public final void run() {
                if (MessengerClient.this.serviceMessenger == null) {
                    StringBuilder logMessage = (new StringBuilder("try timeout ms "));
                    final long timeoutMs = 2000L;
                    logMessage.append(timeoutMs);
                    Log.w("post-client", logMessage.toString());

                    for(int i = 0; i < MessengerClient.this.listeners.size(); ++i) {
                        if (MessengerClient.this.listeners.get(i) != null) {
                            MessengerClient.this.listeners.get(i).handleMessengerConnectTimeOut();
                        }
                    }
                } else {
                    MessengerClient.this.handler.removeCallbacks(this);
                }

            }
        };
        this.context = context;
        // Assigned last; from RemoteClient.init this is always a non-empty package, since empty
        // input goes to the other constructor.
        servicePackage = pkg;
    }

}
