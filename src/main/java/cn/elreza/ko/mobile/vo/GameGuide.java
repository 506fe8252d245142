/*
 * Pairs a game id, which defaults to a KOInteger of 0, with an array of guide strings that stays
 * null when absent.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏指南数据
 */
public class GameGuide {
    @SerializedName("gameID")
    public KOInteger gameId = new KOInteger(0);
    @SerializedName("guides")
    public String[] guides;
}
