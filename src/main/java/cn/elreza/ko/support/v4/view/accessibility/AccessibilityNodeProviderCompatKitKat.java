/*
 * Adapts a callback bridge that traffics in plain Objects into a platform
 * AccessibilityNodeProvider, so callers never touch the framework provider type directly. The
 * factory returns null below Jelly Bean. Otherwise it returns an anonymous provider that keeps the
 * bridge and forwards each framework callback to it unchanged. Each result is cast back to the
 * framework node type on the way out.
 */
package cn.elreza.ko.support.v4.view.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class AccessibilityNodeProviderCompatKitKat {

    /**
     * Implementations must return AccessibilityNodeInfo instances, or lists of them, typed as
     * Object. Any other type makes the provider's cast throw ClassCastException when the framework
     * calls in.
     */
    interface AccessibilityNodeInfoBridge {
        Object createAccessibilityNodeInfo(int virtualViewId);

        List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);

        Object findFocus(int focus);

        boolean performAction(int virtualViewId, int action, Bundle arguments);
    }

    /**
     * Returns Object, so the caller can hold the provider without referencing
     * AccessibilityNodeProvider. Callers must check for null.
     */
    public static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge accessibilityNodeInfoBridge) {
        // Below API 16 there is no provider to build, so null is returned and the bridge is never
        // called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        return new AccessibilityNodeProvider() {
            @Override // android.view.accessibility.AccessibilityNodeProvider
            public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo) accessibilityNodeInfoBridge.createAccessibilityNodeInfo(virtualViewId);
            }

            @Override // android.view.accessibility.AccessibilityNodeProvider
            public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                // The cast goes through a raw List and is unchecked, so element types are not
                // verified here. A wrong element fails only where the framework reads it.
                return (List<AccessibilityNodeInfo>) (List) accessibilityNodeInfoBridge.findAccessibilityNodeInfosByText(text, virtualViewId);
            }

            @Override // android.view.accessibility.AccessibilityNodeProvider
            public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return accessibilityNodeInfoBridge.performAction(virtualViewId, action, arguments);
            }

            @Override // android.view.accessibility.AccessibilityNodeProvider
            public final AccessibilityNodeInfo findFocus(int focus) {
                return (AccessibilityNodeInfo) accessibilityNodeInfoBridge.findFocus(focus);
            }
        };
    }
}
