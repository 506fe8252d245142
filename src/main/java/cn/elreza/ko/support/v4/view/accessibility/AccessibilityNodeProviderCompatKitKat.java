package cn.elreza.ko.support.v4.view.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * The bridge methods return Object, so callers' signatures never name AccessibilityNodeInfo or
 * AccessibilityNodeProvider. Those classes appear only inside the provider built here.
 */
@TargetApi(16)
class AccessibilityNodeProviderCompatKitKat {

    /**
     * The provider casts everything returned here. Each node must be an AccessibilityNodeInfo, and
     * each list must hold only AccessibilityNodeInfo elements.
     */
    interface AccessibilityNodeInfoBridge {
        Object createAccessibilityNodeInfo(int i);

        List<Object> findAccessibilityNodeInfosByText(String str, int i);

        Object findFocus(int i);

        boolean performAction(int i, int i2, Bundle bundle);
    }

    public static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge accessibilityNodeInfoBridge) {
        // AccessibilityNodeProvider does not exist below API 16, so callers there get null and
        // must handle it.
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }
        return new AccessibilityNodeProvider() {
            @Override // android.view.accessibility.AccessibilityNodeProvider
            public final AccessibilityNodeInfo createAccessibilityNodeInfo(int i) {
                return (AccessibilityNodeInfo) accessibilityNodeInfoBridge.createAccessibilityNodeInfo(i);
            }

            @Override // android.view.accessibility.AccessibilityNodeProvider
            public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String str, int i) {
                // This is an unchecked list cast. A wrong element type only throws
                // ClassCastException later, when the framework reads that element.
                return (List<AccessibilityNodeInfo>) (List) accessibilityNodeInfoBridge.findAccessibilityNodeInfosByText(str, i);
            }

            @Override // android.view.accessibility.AccessibilityNodeProvider
            public final boolean performAction(int i, int i2, Bundle bundle) {
                return accessibilityNodeInfoBridge.performAction(i, i2, bundle);
            }

            @Override // android.view.accessibility.AccessibilityNodeProvider
            public final AccessibilityNodeInfo findFocus(int i) {
                return (AccessibilityNodeInfo) accessibilityNodeInfoBridge.findFocus(i);
            }
        };
    }
}
