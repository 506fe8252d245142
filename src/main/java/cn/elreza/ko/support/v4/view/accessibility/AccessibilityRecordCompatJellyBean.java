/*
 * Points a record's source at a virtual descendant of root; unlike the other helpers there is no
 * version check, so callers may only reach it on API 16 and above.
 */
package cn.elreza.ko.support.v4.view.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityRecord;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class AccessibilityRecordCompatJellyBean {
    public static void setSource(Object record, View root, int virtualDescendantId) {
        ((AccessibilityRecord) record).setSource(root, virtualDescendantId);
    }
}
