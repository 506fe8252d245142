/*
 * Collects one analytics event as a flat string map and turns it into a JSON object. Setters such
 * as setEventId and setGameId keep the value in a field and also write it into params under a
 * fixed key, so params is the single source for output. toJsonObject copies each entry whose key
 * is non-empty and not in the base-key set, and KoReporter reuses isFilteredKey to apply the same
 * rule to its upload form.
 */
package cn.elreza.ko.report;

import android.os.Build;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.NetWorkManager;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventBuilder {
    private final static Logger logger = Logger.getLogger(EventBuilder.class);
    public static String defaultUserId = "0";
    public static String defaultToken = "0";
    public static boolean enabled = false;

    /**
     * Read only by the constructor; while it is null, a new builder starts with an empty params
     * map.
     */
    private static GlobalConfig config;

    public static final class GlobalConfig {
        public String versionPlat;
        public String channel;
        public String innerId;
        public String extra;
        public String engine;
        public String productName;
        public String deviceName;
    }

    public String eventId;
    // gameID
    private String gameId;
    private String gameVersion;
    // eventData
    String eventData;
    // operation
    String operation;

    private boolean pending = false;
    public Map<String, String> params;

    /**
     * When config is set, prefills user, device, network and time fields; eventTime here is whole
     * seconds, e.g. 12345678 ms gives "12345".
     */
    public EventBuilder() {
        params = new HashMap<>();
        if (config != null) {
            put("userID", defaultUserId);
            put("token", defaultToken);

            put("versionPlat", String.valueOf(config.versionPlat));
            put("channel", String.valueOf(config.channel));
            put("innerID", String.valueOf(config.innerId));
            put("versionSDK", Build.VERSION.SDK_INT + "__" + Build.VERSION.RELEASE);
            put("netStat", NetWorkManager.getInstance().getNetworkName());
            put("eventTime", "" + (System.currentTimeMillis() / 1000));

            put("", String.valueOf(config.extra));
            put("engine", String.valueOf(config.engine));
            put("productname", String.valueOf(config.productName));
            put("devicename", String.valueOf(config.deviceName));
        }
    }

    public final void setEventId(String eventId) {
        this.eventId = eventId;
        this.put("eventID", this.eventId);
    }

    public final void put(String key, String value) {
        params.put(key, value);
    }

    public final void setGameId(String gameId) {
        this.gameId = gameId;
        this.put("gameID", this.gameId);
    }

    public final void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        this.put("versionGame", this.gameVersion);
    }


    /**
     * Keys describing the device, user and event frame; they are left out of the JSON and the
     * upload form, so only custom keys such as resID or action pass through.
     */
    private static final Set<String> FILTER_KEYS = new HashSet<>();

    static {
        FILTER_KEYS.add("userID");
        FILTER_KEYS.add("eventID");
        FILTER_KEYS.add("versionGame");
        FILTER_KEYS.add("eventData");
        FILTER_KEYS.add("token");
        FILTER_KEYS.add("versionPlat");
        FILTER_KEYS.add("channel");
        FILTER_KEYS.add("operation");
        FILTER_KEYS.add("gameID");
        FILTER_KEYS.add("innerID");
        FILTER_KEYS.add("userID");
        FILTER_KEYS.add("versionSDK");
        FILTER_KEYS.add("netStat");
        FILTER_KEYS.add("eventTime");
        FILTER_KEYS.add("");
        FILTER_KEYS.add("engine");
    }

    // Base keys are matched ignoring case
    static boolean isFilteredKey(String key) {
        // Scans the whole set instead of calling contains, since a hash lookup would be
        // case-sensitive; e.g. "ChAnNeL" matches "channel".
        for (String filterKey : FILTER_KEYS) {
            if (filterKey.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null or empty map, so callers must fill params first. Example:
     * {eventID=e1, resID=r9, action=onShow, channel=c} yields {"resID":"r9","action":"onShow"}, in
     * whatever order the HashMap iterates.
     */
    public final JsonObject toJsonObject() {
        if (params == null) {
            return null;
        }

        if (params.isEmpty()) {
            return null;
        }

        JsonObject ret = new JsonObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (isFilteredKey(key)) {
                continue;
            }
            ret.addProperty(key, value);
        }

        return ret;
    }

}
