/*
 * Holds the caller's own RankEntry plus a list of entries, mapped by Gson. Each JSON-backed field
 * in RankEntry starts as an empty string or a new KOInteger, with mmr at 0 and first_in at 1, so
 * absent keys leave values in place.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 排行列表
 */
public class RankList implements Serializable {
    private static final Logger logger = Logger.getLogger(RankList.class);
    /**
     * 我的排名
     */
    @SerializedName("myRank")
    public RankEntry myRank;
    /**
     * 排名列表
     */
    @SerializedName("list")
    public List<RankEntry> list;

    public static final class RankEntry implements Serializable {
        public int flag;
        /**
         * 名次
         */
        @SerializedName("rank")
        public KOInteger rank = new KOInteger();
        /**
         * 用户id
         */
        @SerializedName("userID")
        public KOInteger userId = new KOInteger();
        /**
         * 用户昵称
         */
        @SerializedName("nickname")
        public String nickname = "";
        /**
         * 用户头像
         */
        @SerializedName("avatar")
        public String avatar = "";
        /**
         * 用户位置信息
         */
        @SerializedName("lastLoginLocation")
        public String lastLoginLocation = "";
        /**
         * 连胜次数
         */
        @SerializedName("continuous")
        public KOInteger continuous = new KOInteger();
        /**
         * 胜利优惠券
         */
        @SerializedName("coupon")
        public KOInteger coupon = new KOInteger();
        /**
         * 胜利次数
         */
        @SerializedName("winCount")
        public KOInteger winCount = new KOInteger();
        @SerializedName("mmr")
        public KOInteger mmr = new KOInteger(0);

        /**
         * This class reads first_in, as RankBoardInfo does, while RankBoard and RankData read
         * firstIn.
         */
        @SerializedName("first_in")
        public KOInteger firstIn = new KOInteger(1);

        public String text1;
        public String text2;
        public String tag;

        /**
         * Sets text1 and text2 to empty strings, while tag stays null.
         */
        public RankEntry() {
            this.text1 = "";
            this.text2 = "";
        }
    }
}
