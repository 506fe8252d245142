package cn.elreza.ko.mobile.helper;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Turns a request's parameter map into the JSON text that goes, Base64-encoded, into
 * RequestBody.Message.
 */
public final class MapSerializer {

    private MapSerializer() {
    }

    /**
     * Each key becomes a JSON member holding its value, e.g. {"user_id":1,"game_id":2}.
     */
    public static String serialize(Map<String, Object> params) {
        return new Gson().toJson(params);
    }
}
