/*
 * Holds ranked groups mapped by Gson. Each group has an id, description, name, sort label and an
 * array of RankUser rows. The mmr and firstIn fields of each row default to a KOInteger of 0 and
 * 1, so a row without those keys still has values. The static logger is exposed through getLogger.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RankBoard
        implements Serializable {
    private static final Logger logger = Logger.getLogger(RankBoard.class);

    public static final class RankUser
            implements Serializable {
        public String displayName;
        public int sortOrder;
        @SerializedName("userID")
        public KOInteger userId;
        @SerializedName("userName")
        public String userName;
        @SerializedName("userIcon")
        public String userIcon;
        @SerializedName("location")
        public String location;
        @SerializedName("value")
        public KOInteger value;
        @SerializedName("rank")
        public KOInteger rank;

        @SerializedName("mmr")
        public KOInteger mmr = new KOInteger(0);

        @SerializedName("firstIn")
        public KOInteger firstIn = new KOInteger(1);
    }

    public static final class RankGroup
            implements Serializable {
        @SerializedName("id")
        public KOInteger id;
        @SerializedName("description")
        public String description;
        @SerializedName("name")
        public String name;
        @SerializedName("sortByName")
        public String sortByName;
        @SerializedName("rankList")
        public RankUser[] rankList;
    }

    @SerializedName("ranks")
    public RankGroup[] ranks;

    /**
     * Returns the one static logger, shared by every caller.
     */
    public static Logger getLogger() {
        return logger;
    }
}
