/*
 * Holds one update-check reply from the server, with Gson mapping each JSON key to its field, plus
 * apkPath, which downloadApk fills in locally. It is Serializable and is saved whole as the cached
 * reply, so the stored path and delay persist between calls.
 */
package cn.elreza.ko.support.update;

import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    /**
     * 最新的版本名
     */
    @SerializedName( "latest_vername")
    public String versionName;

    /**
     * 最新的版本号
     */
    @SerializedName( "latest_vercode")
    public KOInteger versionCode = new KOInteger();

    /**
     * 推荐升级的描述/新版的描述
     */
    @SerializedName( "description")
    public String description;

    /**
     * 提示消息
     */
    @SerializedName( "message")
    public String message;

    /**
     * 新版本的渠道ID
     */
    @SerializedName( "cid")
    String channelId;

    /**
     * 升级类型
     */
    @SerializedName( "type")
    public KOInteger type = new KOInteger();
    /**
     * 需要延迟提醒的天数
     */
    @SerializedName( "delay_day")
    KOInteger delayDays = new KOInteger();

    /**
     * 最新包URL
     */
    @SerializedName( "latest_url")
    public String apkUrl;

    // 下载后安装包的本地路径
    public String apkPath = "";
}
