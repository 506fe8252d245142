package cn.elreza.ko.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.image.BitmapDrawableHolder;
import cn.elreza.ko.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载类
 */
public class ImageLoader2 {
	private static final Logger logger = Logger.getLogger(ImageLoader2.class);

	private static boolean loggingEnabled = false;

	private static boolean cacheEnabled = true;

	private static String cachePath = "";

	private static String folderName = "";

	private static String baseDir = "";

	/**
	 * 根据文件名（去掉扩展名）获取相应的drawable资源ID
	 */
	private static int getResourceId(String resourcePath, Context context) {
		// Stays 0 when the name is empty or no drawable of that name exists in the app package,
		// which sends callers to the file lookup.
		int resId = 0;
		if (!TextUtils.isEmpty(resourcePath)) {
			// lastIndexOf removes only the final extension, so "bg.big.png" is looked up as
			// "bg.big".
			int dotIndex = resourcePath.lastIndexOf(".");
			if (dotIndex >= 0) {
				resourcePath = resourcePath.substring(0, dotIndex);
			}
			resId = context.getResources().getIdentifier(resourcePath, "drawable", context.getPackageName());
		}
		return resId;
	}

	public static Drawable getDrawable2(Context context, String filePath) {
		Drawable drawable = null;
		int resId = getResourceId(filePath, context);
		// A positive id means a packaged resource matched, so the file system is never touched.
		if (resId > 0) {
			drawable = context.getResources().getDrawable(resId);
		} else {
			// An empty or null filePath yields resId 0 and reaches getFileUri, which throws
			// IllegalArgumentException for an empty name.
			final Uri uri = getFileUri("drawable", filePath);
			if (uri != null) {
				Bitmap bitmap = null;
				BitmapCache bitmapCache = BitmapCache.getInstance();
				String key = uri.toString();
				// Keying by the Uri string means a second request for the same file reuses the
				// decoded bitmap while the entry stays cached.
				Bitmap cached = bitmapCache.lruCache.get(key);
				if (cached != null && !cached.isRecycled()) {
					bitmap = cached;
				} else if (cached != null) {
					// 已回收的bitmap从缓存中移除
					bitmapCache.lruCache.remove(key);
				}
				// Reached on a cache miss, or after a recycled entry was removed above.
				if (bitmap == null || bitmap.isRecycled()) {
					try {
						bitmap = loadBitmap(context, uri);
					} catch (OutOfMemoryError e) {
						logger.e("getDrawable "+filePath+" OutOfMemoryError");
						bitmap = new BitmapDrawable().getBitmap();
					}
					BitmapCache addCache = BitmapCache.getInstance();
					String addKey = uri.toString();
					// A failed decode is not cached, so the next call tries to decode the file
					// again.
					if (bitmap != null && !bitmap.isRecycled()) {
						// 回收旧的bitmap后再放入缓存
						Bitmap oldBitmap = addCache.lruCache.get(addKey);
						if (oldBitmap != null && !oldBitmap.isRecycled()) {
							oldBitmap.recycle();
						}
						addCache.lruCache.put(addKey, bitmap);
					}
				}
				// Only file-based results are wrapped; when the file is missing, uri is null and
				// the method returns null.
				drawable = new BitmapDrawableHolder(bitmap);
			}
		}

		return drawable;
	}

	/**
	 * 加载bitmap
	 */
	private static Bitmap loadBitmap(Context context, Uri uri) {
		// Returns null for any scheme other than content or file, or when opening or decoding
		// throws; Uris from getFileUri come from Uri.fromFile and so carry the file scheme.
		Bitmap bitmap = null;
		String scheme = uri.getScheme();
		if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
			InputStream is = null;
			try {
				is = context.getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				Log.w("ImageView", "Unable to open content: " + uri, e);
			} finally {
				// The stream is closed whether or not decoding succeeded.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.w("ImageView", "Unable to close content: " + uri, e);
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * 根据文件夹名及文件名获取文件Uri，文件不存在时返回null
	 * 
	 * @param pFolder 文件夹名（不可为空）
	 * @param pFileNameWithExtension 文件名（包括扩展名，不可为空）
	 */

	static private Uri getFileUri(String pFolder, String pFileNameWithExtension) {

		if (TextUtils.isEmpty(pFolder) || TextUtils.isEmpty(pFileNameWithExtension)) {
			throw new IllegalArgumentException("pFolder"+", "+"pFileNameWithExtension"+", "+ "one of parameter is illegal!");
		}

		if (TextUtils.isEmpty(pFolder) || TextUtils.isEmpty(pFileNameWithExtension)) {
			throw new IllegalArgumentException("pFolder"+", "+"pFileNameWithExtension"+", "+ "one of parameter is illegal!");
		} else {
			String fullDir = "";
			if (TextUtils.isEmpty(pFileNameWithExtension) ? false : pFileNameWithExtension.startsWith("file://")) {
				fullDir = pFileNameWithExtension.substring(6);
			} else {
				fullDir = baseDir + "/" + pFolder + "/" + pFileNameWithExtension;
			}
			File f = new File(fullDir);
			// A missing file is logged and leads to a null return, which callers treat as image
			// not found.
			if (!f.exists()) {
				logger.w("File " + fullDir + " does not exits.");
				fullDir = "";
			} else {
				fullDir = f.getAbsolutePath();
			}

			Uri uri = null;
			if (TextUtils.isEmpty(fullDir)) {
				uri = null;
			} else {
				uri = Uri.fromFile(new File(fullDir));
				if (uri == null) {
					logger.w("getUri(String pFolder, String pFileNameWithExtension)  uri, null");
					uri = Uri.parse("");
				}
			}

			return uri;
		}

	}

	/**
	 * 获取drawable的Uri字符串，有资源ID时使用drawable://资源ID，否则使用文件Uri
	 */
	public static String getDrawableUri(String filePath) {
		Uri mUri = null;
		// With no Context parameter, the application context is taken from the app singleton;
		// without it the result is "".
		if (KOApplicationImpl.getInstance() != null && KOApplicationImpl.getInstance().application.getApplicationContext() != null) {
			int resId = getResourceId(filePath, KOApplicationImpl.getInstance().application.getApplicationContext());
			if (resId == 0) {
				mUri = getFileUri("drawable", filePath);
			} else {
				mUri = Uri.parse("drawable://" + resId);
			}
		}
		// Yields "" when the application is unavailable or the file does not exist.
		return mUri != null ? mUri.toString() : "";
	}

}
