/*
 * Runnable that downloads the file a FileDownloader describes into a ".temp" file next to
 * savePath. It resumes from the temp file's current length, then renames the file to savePath and
 * checks its MD5 when one is given. When a listener is set, every outcome is reported to it:
 * onSuccess with the path, or onError for a bad status code, an MD5 mismatch or a caught
 * exception.
 */
package cn.elreza.ko.mobile.mail;

import com.cx.pluginlib.helper.utils.MD5Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

final class DownloadTask implements Runnable{

	final FileDownloader downloader;

	DownloadTask(FileDownloader downloader) {
		this.downloader=downloader;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(downloader.url);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			long p = 0;
			// The bytes already in this file decide where the download resumes; if the file is
			// missing, the download starts at byte 0.
			File tempFile = new File(downloader.savePath + ".temp");
			
			//判斷文件是否已經存在，如果存在，則獲取當前已經下載的大小
	        if( tempFile.exists() ) {
	            p = tempFile.length();
	        }
	        // Example: a 4096-byte temp file sends "bytes=4096-", which asks the server for
	        // everything after those bytes.
	        c.addRequestProperty("range", new StringBuilder().append("bytes=").append(p).append("-").toString());
	        c.connect();
	        int respCode = c.getResponseCode();
	        // Only 206 Partial Content is accepted; any other code, including a plain 200, goes to
	        // onError and leaves the temp file as it is.
	        if( respCode == HttpURLConnection.HTTP_PARTIAL) {
	            InputStream in = c.getInputStream();
	            OutputStream fos = null;
	            try {
	            // The file is opened in append mode so the new bytes follow those written by
	            // earlier attempts.
	            fos = new BufferedOutputStream(new FileOutputStream(tempFile, true));
	            byte[] b = new byte[2*1024];
	            int l = -1;
	            while ((l = in.read(b)) != -1) {
	                fos.write(b, 0, l);
	                p += l;
	            }
	            } finally {
	                try {
	                    if (fos != null) {
	                        fos.close();
	                    }
	                } finally {
	                    in.close();
	                    c.disconnect();
	                }
	            }
	            File saveFile = new File(downloader.savePath);
	            tempFile.renameTo(saveFile);
	            // With no expected MD5, the renamed file is reported as a success without a check;
	            // on a mismatch, the file is deleted before onError.
	            if(null != downloader.md5){
	            	if (downloader.md5.equals(MD5Utils.getFileMD5String(saveFile))) {
	            		if (null != downloader.listener) {
	            			downloader.listener.onSuccess(downloader.savePath);
	            		}
	        		}else {
	        			//刪除文件
	        			saveFile.delete();
	        			if (null != downloader.listener) {
	        				downloader.listener.onError();
	        				new RuntimeException("md5 check faild");
	        			}
	        		}
	            }else {
	            	 if (null != downloader.listener) {
	            		 downloader.listener.onSuccess(downloader.savePath);
		            }
				}
	            
	        } else {
	        	if (null != downloader.listener) {
        			downloader.listener.onError();
        			new RuntimeException("resopnseCode Error,Code:"+respCode);
        		} 
	        }
	        c.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (null != downloader.listener) {
				downloader.listener.onError();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (null != downloader.listener) {
				downloader.listener.onError();
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
			if (null != downloader.listener) {
				downloader.listener.onError();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (null != downloader.listener) {
				downloader.listener.onError();
			}
		}
	}
	
	
}
