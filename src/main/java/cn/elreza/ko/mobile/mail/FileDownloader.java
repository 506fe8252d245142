/*
 * Holds one shared instance whose url, savePath, md5 and listener fields DownloadTask reads to run
 * a download and report its result.
 */
package cn.elreza.ko.mobile.mail;

import cn.elreza.ko.log.Logger;

public class FileDownloader {
	
	 private  static final  Logger logger = Logger.getLogger(FileDownloader.class);
	 private static FileDownloader instance = new FileDownloader();
	 public interface DownloadListener2 {
	    public void onSuccess(String path);
	    public void onError();
	   }
	 
     public static FileDownloader getInstance(){
		return instance;
	}
     
     DownloadListener2 listener;
     String url, savePath ,md5;


}
