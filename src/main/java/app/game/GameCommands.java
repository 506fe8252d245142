package app.game;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belviria.bridge.jni.JsonRemoteMethodCallImpl;
import com.belviria.nativecall.NativeCallRouter;

/**
 * Each command builds a JSON object with an "action" field and passes its string form to
 * NativeCallRouter.invoke. Any exception is printed and swallowed, so every method returns 0
 * whether or not the call went through.
 */
public final class GameCommands {
    
    public static int logout() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("action", "logout");
            NativeCallRouter.invoke(msg.toString());
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * The native side reads these exact key names, so a renamed key is a different message.
     */
    public static int login(int userId, String token, int gameId, int version, String appKey) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("action", "login");
            msg.put("iGameId", gameId);
            msg.put("iVersion", version);
            msg.put("iUserID", userId);
            msg.put("pToken", token);
            msg.put("pAppKey", appKey);
            NativeCallRouter.invoke(msg.toString());
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public static int leaveRoom(String extend) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("action", "leaveRoom");
            // JSONObject.put with a null value removes the key, so a null extend sends no sPayload
            // at all.
            msg.put("sPayload", extend);
            NativeCallRouter.invoke(msg.toString());
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public static int joinRoom(String name, int fieldId, int flag, String payload) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("action", "joinRoom");
            msg.put("sName", name);
            msg.put("iFieldId", fieldId);
            msg.put("iFlag", flag);
            msg.put("sPayload", payload);
            NativeCallRouter.invoke(msg.toString());
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public static int init(RoomEventListener[] list) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("action", "init");
            // Gson serializes the listeners, and the result is reparsed as a JSONArray so it nests
            // as an array rather than a quoted string.
            String jsonList = new Gson().toJson(list);
            msg.put("pCalviLioResponse", list != null ? new JSONArray(jsonList) : JSONObject.NULL);
            // The native library answers each command through the first listener.
            JsonRemoteMethodCallImpl nativeCall = JsonRemoteMethodCallImpl.getInstance();
            nativeCall.delegate = list != null && list.length > 0 ? list[0] : null;
            NativeCallRouter.callback = nativeCall;
            NativeCallRouter.invoke(msg.toString());
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public static int gameReady() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("action", "gameReady");
            NativeCallRouter.invoke(msg.toString());
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public static int gameStart() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("action", "gameStart");
            NativeCallRouter.invoke(msg.toString());
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
