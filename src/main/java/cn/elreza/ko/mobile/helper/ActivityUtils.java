/*
 * Static helpers for an activity's screen orientation and for swapping fragments in a container.
 * toggleOrientation pins the activity to the orientation it currently shows. isLandscape reads the
 * requested orientation back rather than the current configuration, so it reflects what was last
 * requested. The two replace methods build and commit a support-library transaction in one step
 * and hand back the fragment that was placed.
 */
package cn.elreza.ko.mobile.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public final class ActivityUtils {
    /**
     * Keeps the current orientation fixed. A landscape configuration requests sensor landscape,
     * which allows either landscape side, and anything else requests portrait. The returned
     * constant is the one passed to setRequestedOrientation.
     */
    public static int toggleOrientation(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    public static Fragment replaceFragment(final FragmentActivity activity, final Fragment fragment, final int containerViewId) {
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment);
        // commit can throw, for example IllegalStateException after the activity has saved its
        // state. The error is only printed, and the fragment is still returned even though it was
        // not attached.
        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public static Fragment replaceFragmentWithArgs(final FragmentActivity activity,
                                                   final Class<? extends Fragment> fragmentClass,
                                                   final int containerViewId,
                                                   final Bundle arguments) {
        // Created by class name through Fragment.instantiate. Arguments are attached only when
        // given, so a null Bundle leaves the fragment with none.
        final Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName());
        if (arguments != null) {
            fragment.setArguments(arguments);
        }

        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment);
        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Reads the requested orientation, so an activity turned to landscape without such a request
     * returns false.
     */
    public static boolean isLandscape(Activity activity) {
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
