/*
 * Serializable holder for one app update: name, version number, file size, download URL, update
 * time, content, message, icon URL, game id, description and tip. The fields are public and
 * mutable and are not validated. Its only behaviour is toString, which prints the values under
 * labels that differ from the field names.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import java.io.Serializable;

/**
 * app更新信息
 */

public class AppUpgradeInfo implements Serializable{

    private static final Logger LOG = Logger.getLogger(AppUpgradeInfo.class);

    /**
     * App更新名称
     */
    public String appName;

    /**
     * App版本号
     */
    public int appVersion;

    /**
     * App更新文件大小
     */
    public long appSize;

    /**
     * App更新文件下载地址
     */
    public String downloadUrl;

    /**
     * App更新时间
     */
    public long upgradeTime;

    /**
     * App更新内容
     */
    public String upgradeContent;

    /**
     * App更新的提示信息
     */
    public String upgradeMessage;

    /**
     * App的应用图标路径信息
     */
    public String iconUrl;

    /**
     * 游戏id
     */
    public int gameId;

    /**
     * App描述信息
     */
    public String appDescription;

    /**
     * App更新提示
     */
    public String tip;

    @Override
    public String toString() {
        // Joins the values into a brace-wrapped string in which string fields are single-quoted
        // and numbers are not, so a null string prints as 'null'; for example, iconUrl appears
        // under the label mAppIconUrl.
        return "AppUpgradeInfo{" +
                "mAppIconUrl='" + iconUrl + '\'' +
                ", mTip='" + tip + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mAppVersion=" + appVersion +
                ", mAppSize=" + appSize +
                ", mAppUpgradeTime=" + upgradeTime +
                ", mAppUpgradeContent='" + upgradeContent + '\'' +
                ", mDonwloadUrl='" + downloadUrl + '\'' +
                ", mGameId=" + gameId +
                " mAppUpgradeMessage" + upgradeMessage +
                '}';
    }
}
