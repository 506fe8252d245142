/*
 * Callback taking a JSON string and returning an integer result.
 */
package com.belviria.nativecall;

public interface NativeStringCallback {
    int invoke(String json);
}
