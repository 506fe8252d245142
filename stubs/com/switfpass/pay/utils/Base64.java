/*
 * Stand-in for SwiftPass's payment SDK Base64 helper (com.switfpass.pay.utils); the SDK is outside
 * code that can't be had. Only the member the project calls, handed on to android.util.Base64.
 */
package com.switfpass.pay.utils;

public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
