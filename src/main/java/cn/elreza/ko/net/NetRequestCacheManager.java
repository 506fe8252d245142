/*
 * Keeps response text for KORequest objects as files in one shared cache directory. Each file is
 * named from the MD5 of the request URL with its query string, plus a .cache suffix. All state is
 * static: a configSaveDirPath overload must run first. Until the directory is set, getCache,
 * hasCache, isCacheExpired and save each do nothing or return their default. Expiry is judged from
 * the file's last-modified time, either against the current calendar day or against a configurable
 * age that defaults to one hour.
 */
package cn.elreza.ko.net;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FormatUtils;

import java.io.File;

@SuppressWarnings("rawtypes")
public class NetRequestCacheManager {
	private static final Logger LOG = Logger.getLogger(NetRequestCacheManager.class);

	/**
	 * These are the policies isCacheExpired understands. CACHE_POLICY_NONE,
	 * CACHE_POLICY_FORCE_REFRESH and any unknown value all leave an existing cache counted as
	 * expired.
	 */
	public static final int CACHE_POLICY_NONE = 0;
	public static final int CACHE_POLICY_BY_DATE = 1;
	public static final int CACHE_POLICY_BY_TIME = 2;
	public static final int CACHE_POLICY_FORCE_REFRESH = 3;

	private static final String CACHE_FILE_NAME_BY_DATE_FORMAT = "%1$s.cache";

	/**
	 * This is the maximum age in milliseconds for CACHE_POLICY_BY_TIME.
	 */
	private static long mCacheExpiredTime = DateUtils.HOUR_IN_MILLIS;
	private static String mCacheDirPath;


	/**
	 * Only plain files directly inside the directory are deleted; subdirectories and the directory
	 * itself are kept.
	 */
	public static void clean() {
		if(!TextUtils.isEmpty(mCacheDirPath)){
			File cacheDir = new File(mCacheDirPath);
			if(cacheDir != null && cacheDir.exists()){
				File[] files = cacheDir.listFiles();
				if(files != null){
					for(File file : files){
						if(file.isFile()){
							file.delete();
						}
					}
				}
			}
		}
	}

	public static String getCache(KORequest request) {
		String ret = null;
		if(request != null && !TextUtils.isEmpty(mCacheDirPath)){
			String url = request.getUrlWithQueryString();
			// getCache, isCacheExpired and save all build the file name the same way, so the same
			// URL always reads and writes the same file.
			String fileName = String.format(CACHE_FILE_NAME_BY_DATE_FORMAT, EncryptUtils.md5(url));
			ret = FileSystemBasicUtils.readFile(mCacheDirPath, fileName);
			if(TextUtils.isEmpty(ret)) {
				LOG.w("Cache is empty for: " + url);
			}
		}
		return ret;
	}

	public static boolean hasCache(KORequest request){
		String cache = getCache(request);
		// An empty file counts as no cache, just like a missing one.
		return !TextUtils.isEmpty(cache);
	}

	public static boolean isCacheExpired(KORequest request, int policy){
		// The result stays true unless the file exists and the chosen policy proves it fresh. An
		// unset directory or a missing file also gives true.
		boolean ret = true; // 默认情况下缓存过期
		if(request != null && !TextUtils.isEmpty(mCacheDirPath)){
			String url = request.getUrlWithQueryString();
			String fileName = String.format(CACHE_FILE_NAME_BY_DATE_FORMAT, EncryptUtils.md5(url));
			String cacheFilePath = mCacheDirPath + "/" + fileName;
			File file = new File(cacheFilePath);
			if(file!=null && file.exists()){
				if(policy == CACHE_POLICY_BY_DATE){ // 基于缓存日期的更新判断
					// The cache is fresh only when the file's modification day, as rendered by
					// FormatUtils.parseDate, equals today's.
					String today = FormatUtils.parseDate(System.currentTimeMillis());
					String cacheDay = FormatUtils.parseDate(file.lastModified());
					if(today.equals(cacheDay)){
						ret = false;
					}
				}else if(policy == CACHE_POLICY_BY_TIME){ // 基于固定的时间的更新判断
					long curTime = System.currentTimeMillis();
					// For example, with the one-hour default a file written 59 minutes ago is
					// fresh, and one written 61 minutes ago is expired. Exactly one hour still
					// counts as fresh because the check uses <=.
					long dtime = curTime - file.lastModified();
					if(dtime <= mCacheExpiredTime){ // 没有超过刷新的时间
						ret = false; // 缓存没有过期
					}
				}else if(policy == CACHE_POLICY_FORCE_REFRESH){ // 一定过期
					ret = true;
				}
			}
		}
		return ret;
	}

	public static void save(KORequest request, String string){
		// Empty content is never written, which matches hasCache, since an empty file would read
		// as no cache anyway.
		if(request!=null && !TextUtils.isEmpty(string) && !TextUtils.isEmpty(mCacheDirPath)){
			String url = request.getUrlWithQueryString();
			String fileName = String.format(CACHE_FILE_NAME_BY_DATE_FORMAT, EncryptUtils.md5(url));
			FileSystemBasicUtils.writeFile(string, mCacheDirPath, fileName, false);
		}
	}

	/**
	 * 初始化Net模块配置项
	 */
	public static void configCacheExpireTime(long time){
		// Because the value is static, it applies to every later CACHE_POLICY_BY_TIME check.
		mCacheExpiredTime = time;
	}

	/**
	 * 初始化Net模块配置项, 使用应用默认的缓存目录
	 */
	public static void configSaveDirPath(Context context) {
		// This replaces any directory set earlier; files already written there stay in place.
		mCacheDirPath = context.getCacheDir().getAbsolutePath();
	}

	/**
	 * 初始化Net模块配置项, 使用自定义的缓存目录
	 */
	public static void configSaveDirPath(Context context, String relativePath) {
		// A relative path is resolved under the app cache directory; isCacheExpired joins it to the file name with "/".
		mCacheDirPath = new File(relativePath).isAbsolute() ? relativePath
				: new File(context.getCacheDir(), relativePath).getAbsolutePath();
	}
}
