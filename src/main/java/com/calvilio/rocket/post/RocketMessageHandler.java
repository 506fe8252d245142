package com.calvilio.rocket.post;

import android.os.Messenger;
import android.util.Log;

import com.calvilio.bridge.BridgeHandle;
import com.calvilio.bridge.BridgeHolder;
import com.calvilio.data.Result2;
import com.calvilio.engine.sdk.CalviLioEngine;
import com.calvilio.engine.sdk.bean.CalviLioRoomUser;
import com.calvilio.listener.ScoreCallback;
import com.belviria.remote.MessageListener;
import com.belviria.remote.server.RemoteService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service side of the messenger link to a game running in another process. Outgoing posts
 * travel through RemoteService as {"post": name, "parcel": {...}}, the same envelope RemoteClient
 * hands to the game's native side. Incoming bytes are passed on to the room, and an incoming
 * "reportScore" post goes to scoreCallback.
 */
public final class RocketMessageHandler implements MessageListener, BridgeHandle {
    private static final String TAG = "post-RocketMessage";

    /**
     * Error codes a lost or never made messenger link is reported with, as RemoteClient does.
     */
    private static final int ERRCODE_SERVICE_DISCONNECT = 1608;
    private static final int ERRCODE_SERVICE_CONNECT_TIMEOUT = 1609;

    /**
     * The session this handler reports to. EmbedBattle.init2 sets it.
     */
    public RoomEventDispatcher listener = null;
    /**
     * Set in EmbedBattle.init2; its handle points back at this handler.
     */
    public BridgeHolder client = null;
    /**
     * The results last passed to EmbedBattle.reportRoom.
     */
    public Result2[] results = null;
    public ScoreCallback scoreCallback = null;

    public RocketMessageHandler() {
    }

    /**
     * Sends {"post": post, "parcel": parcel} to the connected game. parcelJson must be a JSON
     * object. Nothing is sent while no game is connected.
     */
    public static void sendPost(String post, String parcelJson) {
        try {
            JSONObject message = new JSONObject();
            message.put("post", post);
            message.put("parcel", new JSONObject(parcelJson));
            RemoteService.sendJson(message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an onErrBack post with errCode, errMsg and errMsgLen, the form RemoteClient uses for
     * its own connection errors.
     */
    public static void reportError(int code, String message) {
        try {
            JSONObject parcel = new JSONObject();
            parcel.put("errCode", code);
            parcel.put("errMsg", message);
            parcel.put("errMsgLen", message.length());
            sendPost("onErrBack", parcel.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes bytes received from a room user to the game. The user id travels as the message's
     * arg1.
     */
    public static void sendData(int userId, byte[] data) {
        RemoteService.sendBytes(userId, data);
    }

    /**
     * Bytes from the game go to the current room. action is the id of the user they are meant
     * for, mirroring sendData where arg1 carries the sender.
     */
    @Override
    public void handleMessage(int action, byte[] data) {
        CalviLioEngine engine = CalviLioEngine.getInstance();
        CalviLioRoomUser user = new CalviLioRoomUser();
        user.roomid = engine.getCurrentRoomID();
        user.num = 1;
        user.userid = new int[]{action};
        engine.sendData(user, data);
    }

    /**
     * Reads the post envelope. {"post":"reportScore","parcel":{"score":s,"reason":r}} is passed
     * to scoreCallback; other posts are not meant for this handler.
     */
    @Override
    public void handleMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            String post = message.optString("post");
            if ("reportScore".equals(post)) {
                JSONObject parcel = message.optJSONObject("parcel");
                if (scoreCallback == null || parcel == null) {
                    Log.w(TAG, "reportScore: no score listener or no parcel");
                    return;
                }
                scoreCallback.onScore(parcel.optInt("score"), parcel.optInt("reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessengerConnect(Messenger messenger) {
        // RemoteService keeps the latest client messenger itself.
    }

    @Override
    public void handleMessengerDisConnect(Messenger messenger) {
        if (listener != null) {
            listener.onError2(ERRCODE_SERVICE_DISCONNECT);
        }
    }

    @Override
    public void handleMessengerConnectTimeOut() {
        if (listener != null) {
            listener.onError2(ERRCODE_SERVICE_CONNECT_TIMEOUT);
        }
    }
}
