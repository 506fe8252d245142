/*
 * Process-wide holder for the current ad list, which AdListCallback fills in. It also defines the
 * Gson model for one ad entry.
 */
package cn.elreza.ko.api;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

public class AdManager {
    static final Logger LOGGER = Logger.getLogger(AdManager.class);
    private static AdManager instance = new AdManager();
    /**
     * Null until an ad-list response with data arrives.
     */
    public AdInfo[] ads;
    /**
     * AdListCallback clears this flag. Nothing in this class ever sets it to true.
     */
    public boolean loading = false;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * SerializedName maps each field to the server's JSON key. Start and end times are kept as
     * strings.
     */
    public static class AdInfo {
        @SerializedName("adID")
        public int adId;
        @SerializedName("cmdContext")
        public String cmdContext;
        @SerializedName("cmdParam")
        public int cmdParam;
        @SerializedName("cmdType")
        public int cmdType;
        @SerializedName("endTime")
        public String endTime;
        @SerializedName("gameID")
        public int gameId;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("startTime")
        public String startTime;
        @SerializedName("title")
        public String title;
    }
}
