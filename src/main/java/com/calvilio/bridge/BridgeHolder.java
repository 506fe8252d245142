/*
 * Mutable wrapper whose public handle stays null until a caller assigns it.
 */
package com.calvilio.bridge;

public final class BridgeHolder {
    public BridgeHandle handle = null;

    public BridgeHolder(){}
}
