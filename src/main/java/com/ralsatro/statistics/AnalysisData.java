/*
 * Holds one statistics report as plain fields: user and device identifiers, screen, network,
 * location, system and app details, plus the list of Event records it carries. Every field except
 * events is a String, and all fields are null until their setter is called. Most accessors are
 * protected, so mainly code in this package or in subclasses reads and writes them. toString
 * renders every field on one line, for example for debug output.
 */
package com.ralsatro.statistics;

import java.util.ArrayList;

/**
 * No constructor is declared, so instances are created with the default one and then filled
 * through setters.
 */
class AnalysisData {
	private String userId; // 用户id
	private String guid; // Guid;
	private String imei;
	private String module; // 产品类型

	private String sr; // 分辨率，范例：800*480
	private String density; // 密度
	private String mac;
	private String udid;
	private String advertid; // 谷歌广告标识
	private String vendorid; // 产商标识

	private String ismobile; // 1iphone,2iPad,3Android pad,4Android
								// Phone,5WP mobile,6WP
								// Pad，7PC，8Mac，9TV，10其他
	private String isp; // ISP
	private String ip;
	private String netType; // Wifi，2G, 3G, 4G
	private String netStatus;
	private String sim;
	private String tel;
	/**
	 * Coordinates are kept as strings, so no numeric range or format is checked here.
	 */
	private String longitude; // 经度
	private String latitude; // 纬度

	private String platform;
	private String os;
	private String iscrack; // 是否破解：0否；1是
	private String ln; // 语言
	private String timezone;

	// App Imformation

	private String channel;
	private String appid;
	private String appCode;
	private String appver;
	private String sdkver;

	/**
	 * The list passed to setEvent, held by reference; it stays null until set.
	 */
	private ArrayList<Event> events;

	protected String getAdvertid() {
		return advertid;
	}

	/**
	 * Unlike the other accessors, the getter and setter for appCode are public.
	 */
	public String getAppCode() {
		return appCode;
	}

	protected String getAppid() {
		return appid;
	}

	protected String getAppver() {
		return appver;
	}

	protected String getChannel() {
		return channel;
	}

	protected String getDensity() {
		return density;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it also show in this object.
	 */
	protected ArrayList<Event> getEvents() {
		return events;
	}

	protected String getGuid() {
		return guid;
	}

	protected String getImei() {
		return imei;
	}

	protected String getIp() {
		return ip;
	}

	protected String getIscrack() {
		return iscrack;
	}

	protected String getIsmobile() {
		return ismobile;
	}

	protected String getIsp() {
		return isp;
	}

	protected String getLatitude() {
		return latitude;
	}

	protected String getLn() {
		return ln;
	}

	protected String getLongitude() {
		return longitude;
	}

	protected String getMac() {
		return mac;
	}

	protected String getModule() {
		return module;
	}

	protected String getNetStatus() {
		return netStatus;
	}

	protected String getNetType() {
		return netType;
	}

	protected String getOs() {
		return os;
	}

	protected String getPlatform() {
		return platform;
	}

	protected String getSdkver() {
		return sdkver;
	}

	protected String getSim() {
		return sim;
	}

	protected String getSr() {
		return sr;
	}

	protected String getTel() {
		return tel;
	}

	protected String getTimezone() {
		return timezone;
	}

	protected String getUdid() {
		return udid;
	}

	protected String getUserId() {
		return userId;
	}

	protected String getVendorid() {
		return vendorid;
	}

	/**
	 * Each setter stores the value as given, null included, without any checks.
	 */
	protected void setAdvertid(String advertid) {
		this.advertid = advertid;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	protected void setAppid(String appid) {
		this.appid = appid;
	}

	protected void setAppver(String appver) {
		this.appver = appver;
	}

	protected void setChannel(String channel) {
		this.channel = channel;
	}

	protected void setDensity(String density) {
		this.density = density;
	}

	/**
	 * The setter is named setEvent while the getter is getEvents; it keeps the given list rather
	 * than a copy.
	 */
	protected void setEvent(ArrayList<Event> events) {
		this.events = events;
	}

	protected void setGuid(String guid) {
		this.guid = guid;
	}

	protected void setImei(String imei) {
		this.imei = imei;
	}

	protected void setIp(String ip) {
		this.ip = ip;
	}

	protected void setIscrack(String iscrack) {
		this.iscrack = iscrack;
	}

	protected void setIsmobile(String ismobile) {
		this.ismobile = ismobile;
	}

	protected void setIsp(String isp) {
		this.isp = isp;
	}

	protected void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	protected void setLn(String ln) {
		this.ln = ln;
	}

	protected void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	protected void setMac(String mac) {
		this.mac = mac;
	}

	protected void setModule(String module) {
		this.module = module;
	}

	protected void setNetStatus(String netStatus) {
		this.netStatus = netStatus;
	}

	protected void setNetType(String netType) {
		this.netType = netType;
	}

	protected void setOs(String os) {
		this.os = os;
	}

	protected void setPlatform(String platform) {
		this.platform = platform;
	}

	protected void setSdkver(String sdkver) {
		this.sdkver = sdkver;
	}

	protected void setSim(String sim) {
		this.sim = sim;
	}

	protected void setSr(String sr) {
		this.sr = sr;
	}

	protected void setTel(String tel) {
		this.tel = tel;
	}

	protected void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	protected void setUdid(String udid) {
		this.udid = udid;
	}

	protected void setUserId(String userId) {
		this.userId = userId;
	}

	protected void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}

	@Override
	public String toString() {
		// String concatenation prints null fields as the text null, and events is printed through
		// ArrayList.toString, which lists each Event's own toString inside brackets.
		return "AnalysisData [userId=" + userId + ", guid=" + guid + ", imei="
				+ imei + ", module=" + module + ", sr=" + sr + ", density="
				+ density + ", mac=" + mac + ", udid=" + udid + ", advertid="
				+ advertid + ", vendorid=" + vendorid + ", ismobile="
				+ ismobile + ", isp=" + isp + ", ip=" + ip + ", netType="
				+ netType + ", netStatus=" + netStatus + ", sim=" + sim
				+ ", tel=" + tel + ", longitude=" + longitude + ", latitude="
				+ latitude + ", platform=" + platform + ", os=" + os
				+ ", iscrack=" + iscrack + ", ln=" + ln + ", timezone="
				+ timezone + ", channel=" + channel + ", appid=" + appid
				+ ", appCode=" + appCode + ", appver=" + appver + ", sdkver="
				+ sdkver + ", events=" + events + "]";
	}

}
