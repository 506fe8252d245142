/*
 * Returns the "state" string extra from the Intent that started the activity, or null when that
 * key is absent.
 */
package com.letv.lepaysdk.utils;

import android.app.Activity;
import android.os.Bundle;

public class StateUtils {
	
	public static String getState(Activity	activity){
		String state = null;
		Bundle bundle = activity.getIntent().getExtras();
		state = bundle.getString("state");
		return state;
	}
}
