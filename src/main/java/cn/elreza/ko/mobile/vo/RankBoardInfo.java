/*
 * Holds a named rank board with a status, the caller's own entry and a list of entries, mapped by
 * Gson. BoardEntry turns mmr into display text and a grade through GradeLookup when refreshDisplay
 * is called. getStatusText then returns that text only for entries whose first_in is 0. Both
 * nested types are inner classes, so creating one in code needs an enclosing RankBoardInfo.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.mobile.helper.GradeLookup;
import cn.elreza.ko.mobile.helper.NickNameFormatter;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RankBoardInfo implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("status")
    public int status;

    @SerializedName("my_rank")
    public BoardEntry myRank;

    @SerializedName("rank_list")
    public ArrayList<BoardEntry> rankList;

    /**
     * rankList starts as an empty list, so it is non-null when rank_list is absent.
     */
    public RankBoardInfo() {
        this.rankList = new ArrayList();
    }

    public final class BoardReward
            implements Serializable {
        @SerializedName("type")
        public int type;
        @SerializedName("elementName")
        public String elementName;
        @SerializedName("count")
        public int count;

        public BoardReward() {
        }
    }

    public final class BoardEntry
            implements Serializable {
        @SerializedName("user_id")
        public KOInteger userId;
        @SerializedName("rank")
        public KOInteger rank;
        @SerializedName("value")
        public KOInteger value;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("position")
        public String position;
        @SerializedName("reward")
        public ArrayList<RankBoardInfo.BoardReward> reward;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("mmr")
        public KOInteger mmr;
        @SerializedName("first_in")
        public KOInteger firstIn;
        /**
         * formattedText and rankCount are set by refreshDisplay from mmr, and before that call
         * they hold null and 0.
         */
        private String formattedText;
        public int rankCount;

        public BoardEntry() {
        }

        /**
         * mmr has no default, so nothing is refreshed if mmr was not
         * sent.
         */
        public final void refreshDisplay() {
            if (this.mmr == null) {
                return;
            }
            // Both values come from the same mmr value, so calling refreshDisplay again after mmr
            // changes keeps them in step.
            this.formattedText = GradeLookup.getAvatarFrame(this.mmr.getValue());
            this.rankCount = GradeLookup.getGrade(this.mmr.getValue());
        }

        /**
         * Returns formattedText only when firstIn is 0, else empty. A missing firstIn counts as 1, and
         * formattedText is null until refreshDisplay runs.
         */
        public final String getStatusText() {
            return this.firstIn != null && this.firstIn.getValue() == 0 ? formattedText : "";
        }

        /**
         * Passes a non-null nickname through NickNameFormatter and returns null when nickname is
         * null.
         */
        public final String getNicknameText() {
            return this.nickname != null ? NickNameFormatter.format(this.nickname) : this.nickname;
        }
    }
}
