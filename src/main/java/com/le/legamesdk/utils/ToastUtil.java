package com.le.legamesdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.le.legamesdk.widget.CustomMiddleToast;
import com.le.legamesdk.widget.LeTopSlideToastHelper;

/** Toast 相关操作  
 * 
 */
public class ToastUtil {

	/**
	 * 显示时间长的Toast
	 * @param context Context
	 * @param text String
	 * @return void
	 */
	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 显示时间长的Toast 
	 * @param context Context
	 * @param resId int
	 * @return void
	 */
	public static void showToastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 显示Toast 
	 * @param context Context
	 * @param text String
	 * @return void
	 */
	public static void showToast(Context context, String text) {
		// Only this overload skips a null context; the others pass it straight to Toast.
		if(context!=null){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 显示Toast 
	 * @param context Context
	 * @param resId int
	 * @return void
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示顶部toast
	 * @param context Context
	 * @param text String
	 * @return void
	 */
	public static void showTopToast(Context context, String text) {
		// Shows nothing if the helper cannot be created.
		LeTopSlideToastHelper toastHelper = LeTopSlideToastHelper.getToastHelper(context, 3500, text, null, null, null, null);
		if(toastHelper!=null){
			toastHelper.show();
		}
	}
	
	/**
	 * 显示自定义中间toast
	 * @param context Context
	 * @param title String
	 * @param msg String
	 * @return void
	 */
	public static void showMiddleToast(Context context, String title, String msg) {
		// Shows nothing if no toast config is returned.
		CustomMiddleToast toastconfig = CustomMiddleToast.createToastConfig();
		if(toastconfig!=null){
			toastconfig.ToastShow(context,title,msg);
		}
	}
}
