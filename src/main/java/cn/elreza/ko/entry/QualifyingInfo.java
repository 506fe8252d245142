/*
 * Models ranked qualifying data from JSON: the current rule with its countdown and picture, and
 * the last record with its ranking list, the user's own rank, a title and an end time. Each rank
 * entry carries a list of rewards. getRewardText turns the first reward into display text from
 * string resources, choosing between the reward name, a format of count plus name, and a default
 * text.
 */
package cn.elreza.ko.entry;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 排位赛信息
 */
public class QualifyingInfo implements Serializable {
    private static final Logger logger = Logger.getLogger(QualifyingInfo.class);

    @SerializedName("currentInfo")
    public QualifyingRule currentInfo;

    @SerializedName("lastRecord")
    public QualifyingRecord lastRecord;

    public static final class QualifyingRecord implements Serializable {
        @SerializedName("list")
        public ArrayList<QualifyingRank> list;

        @SerializedName("myRank")
        public QualifyingRank myRank;

        @SerializedName("standTitle")
        public String standTitle;

        @SerializedName("endTime")
        public String endTime;                // 排位赛结束时间
    }

    public static final class QualifyingRank implements Serializable {
        @SerializedName("userID")
        public int userId = 0;

        @SerializedName("userName")
        public String userName = ""; // 昵称

        @SerializedName("icon")
        public String icon = "";

        @SerializedName("rank")
        public int rank = 0;        // 名次

        @SerializedName("rankTitle")
        public String rankTitle = "";

        @SerializedName("gold")
        public int gold = 0;

        /**
         * rewards is private and read only by getRewardText. It starts empty, so a missing key
         * leads to the default text.
         */
        @SerializedName("rewards")
        private ArrayList<QualifyingProduct> rewards = new ArrayList<QualifyingProduct>();

        @SerializedName("extInt0")
        public int extInt0 = 0;

        @SerializedName("extInt1")
        public int extInt1 = 0;

        @SerializedName("extStrA")
        public String extStrA = "";

        @SerializedName("extStrB")
        public String extStrB = "";  
        
        /**
         * Only the first reward counts, and a missing reward, a count of 0 or less, or an empty
         * name gives the default text. If the name equals the ko_qualifying_num_action_2 string,
         * any positive count is formatted with the name through ko_qualifying_show_reward, e.g. 50
         * fills that format with 50 and the name. For any other name, a count of exactly 1 returns
         * the name itself, and a count of 2 or more falls back to the default text.
         */
        public final String getRewardText(Context context) {
        	// 排位赛排行榜上的奖励文案处理
            if (rewards.size() > 0 && rewards.get(0).productNum > 0 && !TextUtils.isEmpty(rewards.get(0).productName)) {
                if (!context.getResources().getString(R.string.ko_qualifying_num_action_2).equals(rewards.get(0).productName)) {
                    if (rewards.get(0).productNum == 1) {
                        return rewards.get(0).productName;
                    } else {
                        return context.getResources().getString(R.string.ko_qualifying_my_reward_default_data);
                    }
                } else {
                    return context.getResources().getString(R.string.ko_qualifying_show_reward, rewards.get(0).productNum, rewards.get(0).productName);
                }
            } else {
                return context.getResources().getString(R.string.ko_qualifying_my_reward_default_data);
            }
        }
    }

    public static final class QualifyingProduct implements Serializable {
        @SerializedName("productID")
        public int productId = 0;

        @SerializedName("productName")
        public String productName = ""; // 名称

        @SerializedName("productNum")
        public int productNum = 0;   //数量
    }

    public static final class QualifyingRule implements Serializable {
        @SerializedName("rule")
        public String rule;

        @SerializedName("countdown")
        public int countdown;

        @SerializedName("picA")
        public String picA;

    }
}
