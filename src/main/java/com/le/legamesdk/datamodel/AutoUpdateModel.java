package com.le.legamesdk.datamodel;

import java.io.Serializable;

/**
 * Serializable holder for an auto-update response. Every field, including upgrade, updateType and
 * size, is a String, so callers must compare or parse them as text. All fields stay null until
 * set.
 */
public class AutoUpdateModel implements Serializable {
	/**
	 * Changing this value stops instances serialized with the current value from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 版本号
	 */
	private String appVersion;
	/**
	 * 平台
	 */
	private String platform;
	/**
	 * 渠道号
	 */
	private String channelno;
	/**
	 * 包名
	 */
	private String appPackage;
	/**
	 * 下载地址
	 */
	private String downloadurl;
	/**
	 * 是否升级
	 */
	private String upgrade;
	/**
	 * 升级类型
	 */
	private String updateType;
	/**
	 * 文件大小
	 */
	private String size;
	/**
	 * 内容
	 */
	private String content;

	/**
	 * @return the version
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setAppVersion(String version) {
		this.appVersion = version;
	}

	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * @param platform
	 *            the platform to set
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * @return the channelno
	 */
	public String getChannelno() {
		return channelno;
	}

	/**
	 * @param channelno
	 *            the channelno to set
	 */
	public void setChannelno(String channelno) {
		this.channelno = channelno;
	}

	/**
	 * @return the appPackage
	 */
	public String getAppPackage() {
		return appPackage;
	}

	/**
	 * @param appPackage
	 *            the appPackage to set
	 */
	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	/**
	 * @return the downloadurl
	 */
	public String getDownloadurl() {
		return downloadurl;
	}

	/**
	 * @param downloadurl
	 *            the downloadurl to set
	 */
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	/**
	 * @return the upgrade
	 */
	public String getUpgrade() {
		return upgrade;
	}

	/**
	 * @param upgrade
	 *            the upgrade to set
	 */
	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	/**
	 * @return the updateType
	 */
	public String getUpdateType() {
		return updateType;
	}

	/**
	 * @param updateType
	 *            the updateType to set
	 */
	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * @return 内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            设置内容
	 */
	public void setContent(String content) {
		this.content = content;
	}

}
