/*
 * Reads and writes the horizontal and vertical maximum scroll extents of an AccessibilityRecord
 * that is passed as Object. Below API 15 the setters do nothing and the getters return 0.
 */
package cn.elreza.ko.support.v4.view.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
class AccessibilityRecordCompatIcsMr1 {
    /**
     * record must be an AccessibilityRecord; on API 15 and above any other type throws
     * ClassCastException.
     */
    public static void setMaxScrollX(Object record, int maxScrollX) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ((AccessibilityRecord) record).setMaxScrollX(maxScrollX);
        }
    }

    public static int getMaxScrollX(Object record) {
        // Returning 0 on older versions means a caller cannot tell an unsupported platform from a
        // record whose extent is 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 0;
        }
        return ((AccessibilityRecord) record).getMaxScrollX();
    }

    /**
     * Same version gate as setMaxScrollX: below API 15 the value is silently dropped.
     */
    public static void setMaxScrollY(Object record, int maxScrollY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ((AccessibilityRecord) record).setMaxScrollY(maxScrollY);
        }
    }

    public static int getMaxScrollY(Object record) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 0;
        }
        return ((AccessibilityRecord) record).getMaxScrollY();
    }
}
