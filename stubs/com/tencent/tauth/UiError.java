/*
 * Stand-in for the QQ sign-in SDK's (com.tencent.tauth) error; the SDK and the QQ app are outside code
 * that can't be had. Only the members the project reads.
 */
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
