/*
 * Gson-mapped player state: user and game IDs, level, experience, MMR, top score, gold and diamond
 * balances, a first-login flag, a tip, flags and per-prop counts. Every KOInteger field defaults
 * to 0 except firstIn, which defaults to 1. firstIn is private and is read here only by getTip.
 * tip and flags have no @SerializedName, so Gson matches them by their exact field names.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

/**
 * 玩家信息
 */
public class PlayerInfo {

    private static final Logger LOG = Logger.getLogger(PlayerInfo.class);

    /**
     * 道具数量
     */
    public static final class PropCount {
        /**
         * 道具ID
         */
        @SerializedName(value = "id")
        public KOInteger propId;
        /**
         * 道具数量
         */
        @SerializedName(value = "count")
        public KOInteger count;
    }
    /**
     * 玩家ID
     */
    @SerializedName(value = "userID")
    public KOInteger userId = new KOInteger(0);
    /**
     * 玩家所属游戏ID
     */
    @SerializedName(value = "gameID")
    public KOInteger gameId = new KOInteger(0);
    /**
     * 玩家级别
     */
    @SerializedName(value = "level")
    public KOInteger level = new KOInteger(0);
    /**
     * 平台经验值
     */
    @SerializedName(value = "experience")
    public KOInteger experience = new KOInteger(0);
    /**
     * 玩家MMR
     */
    @SerializedName(value = "mmr")
    public KOInteger mmr = new KOInteger(0);
    /**
     * 最高分数
     */
    @SerializedName(value = "topScore")
    public KOInteger topScore = new KOInteger(0);
    /**
     * 玩家平台所持金币
     */
    @SerializedName(value = "gold")
    public KOInteger gold = new KOInteger(0);
    /**
     * 玩家平台所持钻石
     */
    @SerializedName(value = "diamond")
    public KOInteger diamond =  new KOInteger(0);
    /**
     * 首次登录标志
     */
    @SerializedName(value = "firstIn")
    private KOInteger firstIn = new KOInteger(1);
    /**
     * 联网说明
     */
    public String tip;
    /**
     * 标志位
     */
    public int flags;
    /**
     * 玩家道具数量
     */
    @SerializedName(value = "props")
    public PropCount[] props;

    /**
     * 获取联网说明，firstIn为0时返回联网说明，否则返回空串
     *
     * @return 联网说明
     */
    public final String getTip() {
        // Returns tip only when firstIn is 0 and an empty string otherwise. With the default of 1,
        // as when the JSON omits firstIn, the tip is hidden. When firstIn is 0 and tip was never
        // set, the result is null.
        return firstIn.getValue() == 0 ? tip : "";
    }
}
