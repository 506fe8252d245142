/*
 * Holds the download and display data for one game; toString prints all nine fields with labels.
 */
package cn.elreza.ko.mobile.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 游戏信息
 */
public class GameInfo implements Serializable {
    /**
     * 游戏icon
     */
    @SerializedName("icon")
    public String icon;
    /**
     * 游戏名
     */
    @SerializedName("gameName")
    public String gameName;
    /**
     * 游戏英文名
     */
    @SerializedName("gameNameEn")
    public String gameNameEn;
    /**
     * 游戏大小
     */
    @SerializedName("fileSize")
    public String fileSize;
    @SerializedName("gameSRC")
    public String gameSrc;
    @SerializedName("openSRC")
    public String openSrc;
    /**
     * 游戏文件下载路径
     */
    @SerializedName("fileURL")
    public String fileUrl;
    /**
     * 游戏下载编号
     */
    @SerializedName("fileCID")
    public String fileCid;
    /**
     * 游戏搜索名
     */
    @SerializedName("searchKey")
    public String searchKey;

    /**
     * Labels differ from the field names: gameSrc prints as game_form_url, openSrc as
     * game_open_url and fileUrl as game_down_url. The arguments follow the placeholder order, and
     * null fields print as "null".
     */
    @Override
    public String toString() {
        return String.format(
                "game_icon_url:%s, name_zh:%s, name_en:%s, file_size:%s , game_form_url:%s"
                        + ",game_open_url:%s , game_down_url:%s , game_file_cid:%s , searchKey:%s",
                icon, gameName, gameNameEn, fileSize, gameSrc, openSrc,
                fileUrl, fileCid, searchKey);
    }
}
