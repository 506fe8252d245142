package cn.elreza.ko.support.v4.view.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

/**
 * Below API 15 the setters do nothing and the getters return 0.
 */
@TargetApi(15)
class AccessibilityRecordCompatIcsMr1 {
    /**
     * obj must be an AccessibilityRecord; on API 15 and above any other type throws
     * ClassCastException.
     */
    public static void setMaxScrollX(Object obj, int i) {
        if (Build.VERSION.SDK_INT >= 15) {
            ((AccessibilityRecord) obj).setMaxScrollX(i);
        }
    }

    public static int getMaxScrollX(Object obj) {
        if (Build.VERSION.SDK_INT < 15) {
            return 0;
        }
        return ((AccessibilityRecord) obj).getMaxScrollX();
    }

    public static void setMaxScrollY(Object obj, int i) {
        if (Build.VERSION.SDK_INT >= 15) {
            ((AccessibilityRecord) obj).setMaxScrollY(i);
        }
    }

    public static int getMaxScrollY(Object obj) {
        if (Build.VERSION.SDK_INT < 15) {
            return 0;
        }
        return ((AccessibilityRecord) obj).getMaxScrollY();
    }
}
