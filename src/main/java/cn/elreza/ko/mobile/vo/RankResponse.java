/*
 * Holds a rank board response: the caller's entry, the board name, rules, the ranked list, a
 * received flag and a game id, mapped by Gson. Entries use plain ints, so absent numeric keys read
 * as 0, while lists stay null when absent. RewardResponse reuses RankReward.
 */
package cn.elreza.ko.mobile.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankResponse
        implements Serializable {

    public static final class RankReward
            implements Serializable {
        @SerializedName("type")
        public int type;
        @SerializedName("elementName")
        public String elementName;
        @SerializedName("img")
        public String img;
        @SerializedName("count")
        public int count;
    }

    /**
     * userId, rank and value are plain int here, unlike the KOInteger fields of
     * RankBoardInfo.BoardEntry that share the same keys.
     */
    public static final class RankResponseEntry
            implements Serializable {
        @SerializedName("user_id")
        public int userId;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("position")
        public String position;
        @SerializedName("rank")
        public int rank;
        @SerializedName("value")
        public int value;
        @SerializedName("reward")
        public List<RankResponse.RankReward> reward;
    }

    @SerializedName("my_rank")
    public RankResponseEntry myRank;

    @SerializedName("name")
    public String name;

    @SerializedName("rules")
    public String rules;

    @SerializedName("rank_list")
    public List<RankResponseEntry> rankList;

    @SerializedName("is_received")
    public int isReceived;

    @SerializedName("gameId")
    public int gameId;
}
