/*
 * Holds one event's display text with its entry threshold, cost, schedule and reward arrays, all
 * filled by Gson from the JSON keys named on each field. Each nested class describes one array
 * element, and both cost and threshold entries identify an element by the pair of elementID and
 * element_game. Array fields stay null when their key is absent, while propUseLimit starts as a
 * KOInteger of 0.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 赛事信息
 */
public final class EventInfo implements Serializable {

    /**
     * One reward line: the rank it applies to, a type code, a count, and the name and image of the
     * element given.
     */
    public static final class EventReward implements Serializable {
        /**
         * 排名
         */
        @SerializedName("rank")
        public int rank;
        @SerializedName("type")
        public int type;
        @SerializedName("count")
        public int count;
        @SerializedName("elementName")
        public String elementName;
        /**
         * 奖品的图标
         */
        @SerializedName("img")
        public String img;
    }

    /**
     * Begin and finish times stay as the raw JSON strings; nothing here parses them.
     */
    public static final class EventSchedule implements Serializable {
        /**
         * 赛事开始时间
         */
        @SerializedName("begin_time")
        public String beginTime;
        /**
         * 赛事结束时间
         */
        @SerializedName("finish_time")
        public String finishTime;
    }

    public static final class EventCost implements Serializable {
        /**
         * 赛事元素id
         */
        @SerializedName("elementID")
        public int elementId;
        /**
         * 赛事元素游戏id
         */
        @SerializedName("element_game")
        public int elementGame;
        @SerializedName("count")
        public int count;
    }

    /**
     * Identifies an element the same way EventCost does and pairs it with a minimum and a maximum
     * count.
     */
    public static final class EventThreshold implements Serializable {
        @SerializedName("elementID")
        public int elementId;
        @SerializedName("element_game")
        public int elementGame;
        /**
         * 所需要的数量
         */
        @SerializedName("min_count")
        public int minCount;
        /**
         * 最大上限
         */
        @SerializedName("max_count")
        public int maxCount;
    }

    /**
     * 赛事技术id
     */
    @SerializedName("op_fieldID")
    public int opFieldId;
    /**
     * 赛事名
     */
    @SerializedName("name")
    public String name;
    /**
     * 赛事背景信息
     */
    @SerializedName("bg")
    public String bg;
    /**
     * 赛事标题栏背景
     */
    @SerializedName("hbg")
    public String hbg;
    /**
     * 赛事标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 赛事规则
     */
    @SerializedName("rules")
    public String rules;
    /**
     * 赛事简短规则
     */
    @SerializedName("simplerules")
    public String simpleRules;
    /**
     * 赛事门槛信息
     */
    @SerializedName("threshold")
    public EventThreshold[] threshold;
    /**
     * 赛事花费
     */
    @SerializedName("cost")
    public EventCost[] cost;
    /**
     * 赛事时间
     */
    @SerializedName("schedule")
    public EventSchedule[] schedule;
    /**
     * 赛事奖品信息
     */
    @SerializedName("rewards")
    public EventReward[] rewards;

    /**
     * 赛事开放时间显示文案
     */
    @SerializedName("opentimeintroduce")
    public String openTimeIntroduce;

    /**
     * Props reuse FieldConfig.PropItem, so this array follows that class's JSON layout.
     */
    @SerializedName("props")
    public FieldConfig.PropItem[] props;

    /**
     * Starts as a KOInteger of 0, so the field holds a value even when prop_use_limit is missing.
     */
    @SerializedName("prop_use_limit")
    public KOInteger propUseLimit = new KOInteger(0);

}
