/*
 * Stand-in for the QQ sign-in SDK's (com.tencent.tauth) listener; the SDK and the QQ app are outside code
 * that can't be had. Only the members the project implements.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
