/*
 * Holds one standings period from JSON: its id, title, start and end times, the ranked entries and
 * the current user's own rank. StandingEntry and RankUser carry the same fields: name, icon, rank,
 * title, gold, extension values and rewards. RewardItem gives each reward's product id as a
 * string, its name and its count. Every field has a default, so a missing key leaves an empty
 * string, 0 or an empty list rather than null.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StandingsInfo implements Serializable {
    private static final Logger logger = Logger.getLogger(StandingsInfo.class);

    @SerializedName("standID")
    public int standId = 0;

    @SerializedName("standTitle")
    public String standTitle = "";

    @SerializedName("startTime")
    public String startTime = "";

    @SerializedName("endTime")
    public String endTime = "";

    @SerializedName("standingsList")
    public ArrayList<StandingEntry> standingsList = new ArrayList<StandingEntry>();

    /**
     * myRank starts as an empty RankUser with rank 0, so a response without it still yields an
     * object to read.
     */
    @SerializedName("myRank")
    public RankUser myRank = new RankUser();

    public static final class StandingEntry implements Serializable {
        @SerializedName("userID")
        public int userId = 0;
        @SerializedName("userName")
        public String userName = ""; // 昵称
        @SerializedName("icon")
        public String icon = "";
        @SerializedName("rank")
        public int rank = 0;
        @SerializedName("rankTitle")
        public String rankTitle = "";
        @SerializedName("gold")
        public int gold = 0;
        @SerializedName("extInt0")
        public int extInt0 = 0;
        @SerializedName("extInt1")
        public int extInt1 = 0;
        @SerializedName("extStrA")
        public String extStrA = "";
        @SerializedName("extStrB")
        public String extStrB = "";
        /**
         * The list holds StandingsInfo.RewardItem, the nested class below, not the class of the
         * same name in RaceHistory.
         */
        @SerializedName("rewards")
        public ArrayList<RewardItem> rewards = new ArrayList<RewardItem>();
    }

    public static final class RankUser implements Serializable {
        @SerializedName("userID")
        public int userId = 0;
        @SerializedName("userName")
        public String userName = ""; // 昵称
        @SerializedName("icon")
        public String icon = "";
        @SerializedName("rank")
        public int rank = 0;
        @SerializedName("rankTitle")
        public String rankTitle = "";
        @SerializedName("gold")
        public int gold = 0;
        @SerializedName("extInt0")
        public int extInt0 = 0;
        @SerializedName("extInt1")
        public int extInt1 = 0;
        @SerializedName("extStrA")
        public String extStrA = "";
        @SerializedName("extStrB")
        public String extStrB = "";
        @SerializedName("rewards")
        public ArrayList<RewardItem> rewards = new ArrayList<RewardItem>();
    }

    /**
     * This RewardItem reads the productID, productName and productNum keys and keeps the id as a
     * string.
     */
    public static final class RewardItem implements Serializable {
        @SerializedName("productID")
        public String productId = "";
        @SerializedName("productName")
        public String productName = "";
        @SerializedName("productNum")
        public int productNum = 0;
    }
}
