/*
 * Keeps a static list of activities that launched others through this class, so they can be
 * finished together later. startActivity and startActivityForResult record the launching activity.
 * On the first launch where the application is available, they also hook application lifecycle
 * callbacks so that a destroyed activity drops out of the list. finishActivity and
 * finishActivityResult remove the finished activity directly. closeAllActivity finishes the caller
 * and every listed entry, and onDestory empties the list. All state is static, so every caller
 * shares one list.
 */
package com.le.tools.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class LeActivityManager {
	private static LeActivityManager activityManager = new LeActivityManager();
	/**
	 * Holds the same activity once for each launch it made, so duplicates are normal; entries are
	 * matched by equals, which for activities is identity.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Set once the lifecycle callbacks are registered so later launches do not add a second set;
	 * onDestory does not reset it.
	 */
	private static boolean callbacksRegistered = false;

	private static void watchDestroy(Activity activity) {
		// When the application is null the flag stays false, so the next launch tries the
		// registration again.
		if (callbacksRegistered || activity.getApplication() == null) {
			return;
		}
		callbacksRegistered = true;
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				if (activities != null) {
					// Each remove drops one occurrence, so looping until it returns false clears
					// every duplicate left by repeated launches.
					while (activities.remove(a)) {
					}
				}
			}
		});
	}

	private LeActivityManager() {
	}

	public static LeActivityManager getInstance() {
		return activityManager;
	}

	public static void startActivity(Activity activity, Intent newIntent) {
		if (activity != null) {
			activity.startActivity(newIntent);
			if (activities != null) {
				// The activity that launched is recorded, not the one described by newIntent.
				activities.add(activity);
				watchDestroy(activity);
			}
		}
	}

	public static void startActivityForResult(Activity activity, Intent newIntent, int requestCode) {
		if (activity != null) {
			activity.startActivityForResult(newIntent, requestCode);
			if (activities != null) {
				activities.add(activity);
				watchDestroy(activity);
			}
		}
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			if (activities != null && activities.contains(activity)) {
				// Removes only the first occurrence; any further duplicates stay until
				// onActivityDestroyed clears them.
				activities.remove(activity);
			}
		}
	}

    public static void finishActivityResult(Activity activity, int code, Intent data) {
        if (activity != null) {
            activity.setResult(code, data);
            activity.finish();
            if (activities != null && activities.contains(activity)) {
                activities.remove(activity);
            }
        }
    }


    /**
     * Finishes the given activity and then every recorded one. The list keeps its entries until
     * onDestory clears it or the recorded activity is destroyed.
     */
    public static void closeAllActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			if (activities != null && activities.size() > 0) {
				for (Activity a : activities) {
					a.finish();
				}
			}
		}
	}
	
	public static void onDestory(){
        if(activities != null){
            activities.clear();
        }
    }
}
