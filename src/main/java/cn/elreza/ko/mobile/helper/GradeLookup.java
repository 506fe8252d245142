/*
 * Maps a rating value to a grade and to an avatar frame URL using the avatarFrames table from
 * GameDataManager. Both methods scan the table in order and take the first entry whose range holds
 * the value. A missing or empty table, or no matching entry, gives "" or 0.
 */
package cn.elreza.ko.mobile.helper;

import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.data.GradingInfo;
import cn.elreza.ko.log.Logger;

public class GradeLookup {
    private static final Logger logger = Logger.getLogger(GradeLookup.class);
    public static String getAvatarFrame(int mmr) {
        GradingInfo[] infoList = GameDataManager.getInstance().avatarFrames;
        if (null == infoList || infoList.length == 0) {
            return "";
        }

        for (GradingInfo info : infoList) {
            // An endMmr of -1 marks an open top band: with start 2000 and end -1, an mmr of 5000
            // matches. Otherwise both bounds are inclusive, so start 1000 and end 1999 match 1000
            // and 1999.
            if (info.endMmr.getValue() == -1 && mmr >= info.startMmr.getValue()) {
                return info.avatarFrameUrl;
            } else if (mmr <= info.endMmr.getValue() && mmr >= info.startMmr.getValue()) {
                return info.avatarFrameUrl;
            }
        }

        return "";
    }

    public static int getGrade(int mmr) {
        GradingInfo[] infoList = GameDataManager.getInstance().avatarFrames;
        if (null == infoList || infoList.length == 0) {
            return 0;
        }

        for (GradingInfo info : infoList) {
            // Same range test as getAvatarFrame, returning the entry's grading instead of its
            // frame URL.
            if (info.endMmr.getValue() == -1 && mmr >= info.startMmr.getValue()) {
                return info.grading.getValue();
            } else if (mmr <= info.endMmr.getValue() && mmr >= info.startMmr.getValue()) {
                return info.grading.getValue();
            }
        }

        return 0;
    }
}
