/*
 * Relays messages in both directions between this bound service and its clients through Messenger
 * IPC. Clients bind and send Messages to a handler on the main thread. That handler stores the
 * sender's replyTo Messenger in a static field and passes the message's byte array and JSON string
 * to every registered listener. The static send methods push data back through that stored
 * Messenger, so they return false until some client has sent a message carrying replyTo. The
 * listener list and the client Messenger are static and shared by all bindings.
 */
package com.belviria.remote.server;

import android.app.Service;
import android.content.Intent;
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

import java.util.Vector;

public class RemoteService extends Service {
    /**
     * Vector makes each add, remove and get call synchronized on its own, but the dispatch loops
     * still read size and get in separate calls.
     */
    public static Vector<MessageListener> listeners = new Vector<>(); //收到客户端消息时通知的监听
    private static Messenger clientMessenger; //最近一次连接的客户端的 Messenger，用于向客户端推送消息

    /**
     * 添加消息监听
     */
    public static void addListener(MessageListener pListener) {
        // The contains check keeps one listener from being registered twice and then notified
        // twice for each message.
        if (pListener != null && !listeners.contains(pListener)) {
            listeners.add(pListener);
        }
    }

    /**
     * 去掉消息监听
     */
    public static void removeListener(MessageListener pListener) {
        if (pListener != null) {
            listeners.remove(pListener);
        }
    }


    /**
     *  发送json 到客户端
     */
    public static boolean sendJson(String pJsonMsg) {

        // Returns false when no client has connected, when the string is null or empty, or when
        // send throws RemoteException.
        boolean res = true;
        if (clientMessenger == null) {
            Log.w("post-service", "RemoteService ->NO client connected ");
            res = false;
        } else if (TextUtils.isEmpty(pJsonMsg)) {
            Log.w("post-service", "RemoteService ->pJsonMsg is null");
            res = false;
        } else {
            Message msg = Message.obtain();
            msg.getData().putString("json", pJsonMsg);
            try {
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                res = false;
            }
        }

        return res;
    }

    /**
     *  发送 bytes 到客户端
     */
    public static boolean sendBytes(int byteType,byte[] pBytes) {

        boolean res = true;
        if (clientMessenger == null) {
            res = false;
            Log.w("post-service", "RemoteService ->NO client connected ");
        } else if (pBytes == null || pBytes.length <= 0) {
            Log.w("post-service", "RemoteService ->bytes is null");
            res = false;
        } else {
            Message msg = Message.obtain();
            // For example, a byteType of 2 reaches the client as arg1 == 2 next to the "bytes"
            // entry.
            msg.arg1 = byteType;  //这里是为了 在handler 里面区分不同的 byte
            msg.getData().putByteArray("bytes",pBytes);
            try {
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                res = false;
            }
        }

        return res;
    }


    /**
     * 返回基于主线程 Handler 的 Messenger 的 IBinder，客户端消息在此分发给各监听
     */
    @Override
    public IBinder onBind(Intent pIntent) {
        // A new Handler and Messenger are built on each bind, all on the main looper, so listener
        // callbacks run on the main thread.
        Handler messageHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public final void handleMessage(Message pMsg) {


                final Messenger msger = pMsg.replyTo;
                if (msger != null) {
                    // The latest sender that carries replyTo replaces any earlier client, so later
                    // sends go only to that one.
                    clientMessenger = msger;

                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).handleMessengerConnect(msger);
                    }
                }

                Bundle data = pMsg.getData();

                // One Message may carry both keys, and then listeners get the bytes first and the
                // JSON second.
                byte[] bytes = data.getByteArray("bytes");

                if(bytes!=null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).handleMessage(pMsg.arg1, bytes);
                    }
                 }

                String jsonMsg = data.getString("json");

                if (!TextUtils.isEmpty(jsonMsg)) {

                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).handleMessage(jsonMsg);
                    }
                }

            }

        };
        Messenger messenger = new Messenger(messageHandler);
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // 销毁时重新启动本服务
        startService(new Intent(this, RemoteService.class));
        super.onDestroy();
    }


}
