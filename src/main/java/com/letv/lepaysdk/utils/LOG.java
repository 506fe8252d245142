package com.letv.lepaysdk.utils;

import android.util.Log;

import com.letv.lepaysdk.Constants;

/**
 * The pay SDK's log, written under Constants.TAG.
 */
public class LOG {

	public static void logI(String msg) {
		Log.i(Constants.TAG, String.valueOf(msg));
	}

	public static void logE(String msg) {
		Log.e(Constants.TAG, String.valueOf(msg));
	}
}
