/*
 * Holds a user's race history from JSON: a total count, an array of items, and a title, rank and
 * end time at the top level. Each item has a game icon, rank, race title, race type, race and game
 * ids, and a list of rewards with a count and name. The top-level endTime is a string while each
 * item's endTime is a long.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RaceHistory {
    private static final Logger logger = Logger.getLogger(RaceHistory.class);

    @SerializedName("count")
    public int count;

    /**
     * The array has no default, so it is null when the key is missing.
     */
    @SerializedName("list")
    public RaceHistory.RaceHistoryItem[] list;

    @SerializedName("raceTitle")
    public String raceTitle;

    @SerializedName("rank")
    public int rank;

    @SerializedName("endTime")
    public String endTime;

    public static final class RaceHistoryItem {
        @SerializedName("gameIcon")
        public String gameIcon;      // 游戏图标

        @SerializedName("rank")
        public int rank;     // 排名

        @SerializedName("raceTitle")
        public String raceTitle; // 大赛标题

        @SerializedName("rewards")
        public List<RewardItem> rewards; // 奖励列表

        @SerializedName("endTime")
        public long endTime; // 结束时间

        @SerializedName("raceType")
        public int raceType; // 比赛类型
        
        @SerializedName("raceID")
        public int raceId;
        
        @SerializedName("gameID")
        public int gameId;
    }

    public static final class RewardItem {
        @SerializedName("count")
        public int count;     // 数量

        @SerializedName("name")
        public String name = ""; // 名称
    }

}
