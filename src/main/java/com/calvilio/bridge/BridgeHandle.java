/*
 * Marker type with no methods, stored in the handle field of BridgeHolder.
 */
package com.calvilio.bridge;

public interface BridgeHandle {
}
