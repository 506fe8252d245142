/*
 * Serializable record of one download: package key, version code, file postfix, url, total and
 * downloaded sizes, percent, status code and save path. String getters replace a null field with
 * an empty string and store it, and getProgress clamps the stored value into 0 to 100, so readers
 * never get null strings or out-of-range progress.
 */
package com.cx.comm.download;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public class DownloadBean implements Serializable{
	public final static String POSTFIX_APK = ".apk";
	
	/**
	 * Status codes 0 to 7, which DownloadTask passes to its listeners as callback codes;
	 * DownloadTask never calls setStatus.
	 */
	public final static int STATUS_DEFAULT = 0;
	public final static int STATUS_WAITING = STATUS_DEFAULT+1;
	public final static int STATUS_STARTED = STATUS_DEFAULT+2;
	public final static int STATUS_LOADING = STATUS_DEFAULT+3;
	public final static int STATUS_SUCCESS = STATUS_DEFAULT+4;
	public final static int STATUS_FINISHED = STATUS_DEFAULT+5;
	public final static int STATUS_CANCELLED = STATUS_DEFAULT+6;
	public final static int STATUS_ERROR = STATUS_DEFAULT+7;
	/**
	 * mark app package name
	 */
	private String key;
	/**
	 * mark app version code
	 */
	private String version;
	/**
	 * download postfix
	 */
	private String postfix;
	private String org;
	private String url;
	/**
	 * file size
	 */
	private long length;
	/**
	 * file download size
	 */
	private long current;
	/**
	 * file download percent
	 */
	private int progress;
	private int status;
	private String path;

	/**
	 * Uses savePath or the default directory, adds a trailing separator, creates any missing
	 * directories, then appends key_version plus the postfix. For example, savePath /data/dl, key
	 * com.a, version 3 and postfix .apk give /data/dl/com.a_3.apk.
	 */
	public static String gestDownloadPath(String savePath, DownloadBean downloadBean){
		String path = TextUtils.isEmpty(savePath) ? "/sdcard/download/" : savePath;
		if (!path.endsWith(File.separator)){
			path = path + File.separator;
		}


		File file = new File(path);
		if (!file.exists()){
			file.mkdirs();
		}

		return path + downloadBean.getKey()+"_"+downloadBean.getVersion()+downloadBean.getPostfix();
	}

	public long getCurrent() {
		return current;
	}
	public String getKey() {
		return key==null ? (key="") : key; 
	}
	public long getLength() {
		return length;
	}
	public String getOrg() {
		return org==null ? (org="") : org;
	}
	public String getPath() {
		return path==null ? (path="") : path;
	}
	public String getPostfix() {
		return postfix==null ? (postfix="") : postfix;
	}
	public int getProgress() {
		// Clamps on read and writes the result back: a stored 130 reads as 100, and -5 reads as 0.
		if (progress < 0){
			progress = 0;
		} else if (progress > 100){
			progress = 100;
		}
		return progress;
	}
	public int getStatus() {
		return status;
	}
	public String getUrl() {
		return url==null ? (url="") : url;
	}
	public String getVersion() {
		return version==null ? (version="") : version;
	}
	public void setCurrent(long current) {
		this.current = current;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public void setOrg(String org) {
		this.org = org;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
