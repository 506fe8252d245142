/*
 * Pairs an errno code with a list of RankResponse.RankReward entries.
 */
package cn.elreza.ko.mobile.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardResponse {
    @SerializedName("errno")
    public int errno;

    @SerializedName("reward")
    public List<RankResponse.RankReward> reward;
}
