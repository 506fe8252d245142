/*
 * Holds race and game details from JSON, such as the race name, participant count, and start and
 * end times, plus the game's file, icon, download and version data. toString prints all of these.
 * Every field has a zero or empty-string default, so an absent key leaves that default rather than
 * null. The file id is read from the "fileCID" key, which differs in case from "fileCid" in the
 * other classes here.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyGameMessage implements Serializable {
    private static final Logger logger = Logger.getLogger(MyGameMessage.class);
    @SerializedName("raceID")
    public int raceId = 0;  //大赛标识
    @SerializedName("raceName")
    public String raceName = "";  //大赛名称
    @SerializedName("raceUserNum")
    public int raceUserNum = 0;  //该大赛人数
    /**
     * Both race times are ints, so the JSON must carry them as numbers within the int range, not
     * as formatted date text.
     */
    @SerializedName("raceStartTime")
    public int raceStartTime = 0;  //大赛开始时间
    @SerializedName("raceEndTime")
    public int raceEndTime = 0;  //大赛结束时间
    @SerializedName("gameID")
    public int gameId = 0;  //游戏标识
    @SerializedName("gameName")
    public String gameName = "";  //游戏名称
    @SerializedName("gameEnName")
    public String gameEnName = "";  //游戏英文名称
    /**
     * A long allows file sizes beyond the int range.
     */
    @SerializedName("fileSize")
    public long fileSize = 0;  //文件大小
    @SerializedName("fileCID")
    public String fileCid = "";
    @SerializedName("iconUrl")
    public String iconUrl = "";  //图标地址
    @SerializedName("gameType")
    public int gameType = 0;  //游戏类型
    @SerializedName("downloadUrl")
    public String downloadUrl = "";  //游戏下载地址
    @SerializedName("shortcutIconUrl")
    public String shortcutIconUrl = "";  //桌面快捷方式图标地址
    @SerializedName("gameVersion")
    public String gameVersion = "";  //游戏版本号
    @SerializedName("gameVersionCode")
    public int gameVersionCode = 0;  //游戏版本数值

    private Game game = null;

    /**
     * Every serialized field is labelled with its JSON key name, e.g. raceID and fileCID, and
     * string values are wrapped in single quotes. The private game field is left out.
     */
    @Override
    public String toString() {
        return "MyGameMessage{" +
                "raceID=" + raceId +
                ", raceName='" + raceName + '\'' +
                ", raceUserNum=" + raceUserNum +
                ", raceStartTime=" + raceStartTime +
                ", raceEndTime=" + raceEndTime +
                ", gameID=" + gameId +
                ", gameName='" + gameName + '\'' +
                ", gameEnName='" + gameEnName + '\'' +
                ", fileSize=" + fileSize +
                ", fileCID='" + fileCid + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", gameType=" + gameType +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", shortcutIconUrl='" + shortcutIconUrl + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", gameVersionCode=" + gameVersionCode +
                '}';
    }
}
