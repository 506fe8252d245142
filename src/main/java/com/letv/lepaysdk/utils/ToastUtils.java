/*
 * Shows a short toast for a message, skipping null, empty or whitespace-only text so blank toasts
 * never appear.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

	private static Toast toast;

	public static void makeText(Context context, String msg) {
		if (!TextUtils.isEmpty(msg) && !"".equals(msg.trim())) {
			Toast.makeText(context, msg,
					Toast.LENGTH_SHORT).show();
		} 
	}
}
