/*
 * Describes one recommendation block with id, title, type and position ints, plus a list of
 * GameSummary items under the key content that stays null when absent.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.entry.GameSummary;
import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Recommendation implements Serializable {
    private static final Logger logger = Logger.getLogger(Recommendation.class);
    @SerializedName("recommendID")
    public int recommendId;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
    @SerializedName("position")
    public int position;

    @SerializedName("content")
    public List<GameSummary> content;
}
