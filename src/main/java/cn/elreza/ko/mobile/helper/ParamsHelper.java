package cn.elreza.ko.mobile.helper;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Builds the parameter text of a points request. The server reads the Message field of the
 * RequestBody as a JSON object, so the map is written as one.
 */
public final class ParamsHelper {

    private ParamsHelper() {
    }

    /**
     * Returns the map as a JSON object, e.g. {"user_id":1,"game_id":2,"match_id":3}.
     */
    public static String toParamString(Map<String, Object> params) {
        return new Gson().toJson(params);
    }
}
