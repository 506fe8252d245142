/*
 * Holds a player's profile from JSON and derives an avatar frame and a grade index from the mmr
 * score via GradeLookup. refreshAvatarFrame must run after mmr is set. Until then getAvatarFrame
 * returns null for a player whose firstIn is 0.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.helper.GradeLookup;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

public class PlayerProfile {
    private static final Logger logger = Logger.getLogger(PlayerProfile.class);

    public int avatarFrameIndex;

    @SerializedName("avatar")
    public String avatar;
    @SerializedName("location")
    public String location;
    @SerializedName("userName")
    public String userName;
    @SerializedName("bars")
    public String[] bars;
    @SerializedName("userID")
    public KOInteger userId = new KOInteger(0);
    @SerializedName("mmr")
    public KOInteger mmr = new KOInteger(0);
    /**
     * firstIn defaults to 1, so a profile whose JSON lacks the key gets an empty avatar frame from
     * getAvatarFrame.
     */
    @SerializedName("firstIn")
    public KOInteger firstIn = new KOInteger(1);

    public boolean avatarLoaded = false;
    private String mAvatarFrame;

    /**
     * 根据mmr刷新头像框
     */
    public final void refreshAvatarFrame() {
        // The frame and the index are both derived from the same mmr value, so they stay
        // consistent as long as they are refreshed together.
        mAvatarFrame = GradeLookup.getAvatarFrame(mmr.getValue());
        avatarFrameIndex = GradeLookup.getGrade(mmr.getValue());
    }

    /**
     * firstIn为0时返回头像框, 否则返回空串
     */
    public final String getAvatarFrame() {
        if (firstIn.getValue() == 0) {
            return mAvatarFrame;
        }
        return "";
    }
}
