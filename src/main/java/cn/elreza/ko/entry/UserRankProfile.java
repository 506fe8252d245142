/*
 * Holds a user's rank profile from JSON: coupon count, avatar, nickname, id, last login location,
 * standings title, calculation time and overall rank. It also holds per-game entries, each with a
 * list of indexed key and value pairs to show.
 */
package cn.elreza.ko.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserRankProfile implements Serializable {
    /**
     * A response without the key leaves coupon at -10, not 0.
     */
    @SerializedName("coupon")
    public int coupon = -10;
    @SerializedName("avatar")
    public String avatar = "";
    @SerializedName("nickname")
    public String nickname = "";
    @SerializedName("userID")
    public String userId = "";
    @SerializedName("lastLoginLocation")
    public String lastLoginLocation = "";
    @SerializedName("gameList")
    public ArrayList<GameRankEntry> gameList = new ArrayList<GameRankEntry>();
    @SerializedName("standTitle")
    public String standTitle = "";
    @SerializedName("calTime")
    public String calTime = "";
    @SerializedName("rank")
    public int rank = 0;

    public static final class KeyValue implements Serializable {
        @SerializedName("index")
        public int index = 0;
        @SerializedName("key")
        public String key = "";
        @SerializedName("value")
        public String value = "";
    }

    public static final class GameRankEntry implements Serializable {
        @SerializedName("gameID")
        public int gameId = 0;
        @SerializedName("gameName")
        public String gameName = "";
        @SerializedName("gameType")
        public int gameType = 0;
        @SerializedName("iconA")
        public String iconA = "";
        @SerializedName("showList")
        public ArrayList<KeyValue> showList = new ArrayList<KeyValue>();
        /**
         * rank has no SerializedName, but Gson still reads it from a "rank" key in the item if
         * present, and it stays 0 otherwise.
         */
        public int rank = 0;
    }
}
