/*
 * Builds launch intents that pass this app's identity to another app. A share request carries
 * title, content, icon, link, a PendingIntent and the package's first signing signature. An SSO
 * request carries client id, scope, a PendingIntent back to the caller, the app icon as a Bitmap
 * and the app label. A uid-change request carries only the uid. starShare must store the context
 * in the static mContext before share and getSignature read it. The SSO and uid requests are
 * started for result with codes from RequestCodeManager, and they return false instead of throwing
 * when no activity handles them.
 */
package com.baidu.android.invokerappsearch;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class InvokerUtil {

	/**
	 * Action strings and extra keys used by startSSO and checkUidChanged.
	 */
	private static final String ACTION_NAME = "com.baidu.sumeru.sso.intent.action.baidussoAction";
	private static final String ACTION_UID_CHANGE = "com.baidu.sumeru.sso.intent.action.uidChangeAction";

	private static final String EXTRA_CLIENTID = "client_id";
	private static final String EXTRA_SCOPE = "scope";
	private static final String EXTRA_PI = "sso_pi";
	private static final String EXTRA_APP_ICON = "app_icon";
	private static final String EXTRA_APP_NAME = "app_name";

	/**
	 * Token 结果提交返回值键值
	 */
	public static final String EXTRA_SESSION = "ssosession";
	/**
	 * Token 取消提交返回值键值
	 */
	public static final String EXTRA_ERROR = "error";
	/**
	 * uid变更 提交返回值键值
	 */
	public static final String EXTRA_UID = "uid";

	private InvokerUtil() {};
	/**
	 * Set on each starShare call and read by share and getSignature, so it keeps a reference to
	 * the last context passed in.
	 */
	private static Context mContext;

	public static void starShare(Context context, String title, String content,
			String icon, String link) throws NameNotFoundException {

		mContext = context;
		share(title, content, icon, link);

	}

	private static void share(String title, String content,
			String icon, String link) throws NameNotFoundException {
		Intent intent = new Intent("com.baidu.appsearch.extinvoker.LAUNCH");
		intent.addFlags(0x10000020);
		intent.putExtra("id", mContext.getPackageName());

		intent.putExtra("func", "32");
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("icon", icon);
		intent.putExtra("link", link);
		// The PendingIntent is built from this same launch intent and then attached to it as
		// extra1, with the signature following as extra2.
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		intent.putExtra("extra1", pIntent);

		String signature = getSignature();
		intent.putExtra("extra2", signature);

		mContext.startActivity(intent);

	}

	/**
	 * 获取本应用的包签名
	 *
	 * @return 第一个签名的字符串形式
	 * @throws NameNotFoundException
	 */
	private static String getSignature() throws NameNotFoundException {

		// Only the first entry of the package's signatures is used; a NameNotFoundException
		// propagates out to starShare's caller.
		String packageName = mContext.getPackageName();
		PackageInfo packageInfo = mContext.getPackageManager()
				.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		Signature[] signatures = packageInfo.signatures;
		Signature signature = signatures[0];
		String sign = signature.toCharsString();
		return sign;
	}

	/**
	 * 拉起uid变化通知 activity
	 *
	 * @param activity
	 * @param uid
	 *            uid变化通知
	 * @return 是否拉起成功；
	 */
	public static boolean checkUidChanged(Activity activity, String uid) {
		boolean requested = false;
		Intent intent = new Intent();
		intent.setAction(ACTION_UID_CHANGE);
		// Targets the package of the activity's parent; with no parent the package is null, so the
		// intent is matched by its action alone.
		intent.setPackage(getParentPackageName(activity));
		intent.putExtra(EXTRA_UID, uid);

		try {
			// Only a missing handler is caught; true means the activity was started, not that the
			// uid change was handled.
			int requestCode = RequestCodeManager.nextCode();
			activity.startActivityForResult(intent, requestCode);

			requested = true;
		} catch (ActivityNotFoundException e) {
			// 没有可处理该 intent 的 activity
		}
		return requested;
	}

	/**
	 * 拉起SSO的Activity
	 *
	 * @param activity
	 *            NotNull.
	 * @param clientId
	 *            NotNull.
	 * @param scope
	 *            null.
	 * @return 是否拉起成功
	 */
	public static boolean startSSO(Activity activity, String clientId,
			String scope) {
		boolean requested = false;
		Intent intent = new Intent();

		intent.setAction(ACTION_NAME);
		intent.putExtra(EXTRA_CLIENTID, clientId);
		intent.putExtra(EXTRA_SCOPE, scope);
		intent.setPackage(getParentPackageName(activity));

		/* pi. */
		PendingIntent pi = PendingIntent.getActivity(activity
				.getApplicationContext(), 0, new Intent(activity
				.getApplicationContext(), activity.getClass()), 0);
		// This PendingIntent reopens the calling activity's class and is built on the application
		// context.
		intent.putExtra(EXTRA_PI, pi);

		/* icon */
		PackageManager packageManager = activity.getPackageManager();
		ApplicationInfo app_info = activity.getApplicationInfo();
		Drawable icon = app_info.loadIcon(packageManager);

		// The icon is rendered into a Bitmap because a Drawable cannot be put into an intent
		// extra.
		Bitmap bm = drawableToBitmap(icon);
		intent.putExtra(EXTRA_APP_ICON, bm);

		/* app name. */
		intent.putExtra(EXTRA_APP_NAME, (String) packageManager
				.getApplicationLabel(app_info));

		try {
			int requestCode = RequestCodeManager.nextCode();
			activity.startActivityForResult(intent, requestCode);

			requested = true;
		} catch (ActivityNotFoundException e) {
			// 没有可处理该 intent 的 activity
		}

		return requested;
	}

	/**
	 * 管理startActivityForResult的requestCode. 从8888-9998循环.
	 *
	 */
	public static class RequestCodeManager {
		/**
		 * Codes cycle from 8888 to 9998. Starting at 8887, the first call returns 8888; after 9998
		 * the increment reaches 9999, which resets to 8888. The method is synchronized so two
		 * concurrent calls do not read the same counter value.
		 */
		private static final int MIN_REQ_CODE = 8888;
		private static final int MAX_REQ_CODE = 9999;

		private static int sLastRequestCode = MIN_REQ_CODE - 1;

		public synchronized static int nextCode() {
			sLastRequestCode++;

			if (sLastRequestCode == MAX_REQ_CODE) {
				sLastRequestCode = MIN_REQ_CODE;
			}

			return sLastRequestCode;
		}
	}

	/**
	 * Drawable -> Bitmap
	 *
	 * @param drawable
	 * @return
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		// Uses the drawable's intrinsic size, which must be positive for createBitmap. Non-opaque
		// drawables get ARGB_8888 to keep alpha, and opaque ones get the smaller RGB_565.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap
				.createBitmap(width, height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 从context获取ParentPackageName
	 *
	 * @param context
	 * @return 父包名
	 */
	private static String getParentPackageName(Activity context) {
		Activity act = context.getParent();
		return null != act ? act.getPackageName() : null;
	}

}
