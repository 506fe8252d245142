/*
 * Holds an array of RankItem rows mapped by Gson, each with an id, value, rank and rankMaxLimit.
 * mmr and firstIn default to a KOInteger of 0 and 1. The static logger is exposed through
 * getLogger.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RankData
        implements Serializable {
    private static final Logger logger = Logger.getLogger(RankData.class);

    public static final class RankItem implements Serializable {
        @SerializedName("id")
        public KOInteger id;

        public String name;

        @SerializedName("value")
        public KOInteger value;

        @SerializedName("rank")
        public KOInteger rank;

        @SerializedName("rankMaxLimit")
        public KOInteger rankMaxLimit;

        public int sortOrder;

        @SerializedName("mmr")
        public KOInteger mmr = new KOInteger(0);

        @SerializedName("firstIn")
        public KOInteger firstIn = new KOInteger(1);
    }

    @SerializedName("ranks")
    public RankItem[] ranks;

    public static Logger getLogger() {
        return logger;
    }
}
