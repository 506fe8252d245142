/*
 * Outcome of an authorisation: either an auth code with its state, or an error message.
 */
package com.privetix.apthirdloginsdk;

public interface ApAuthCallback {

    //授权成功的结果
    void success(String authCode, String state);

    //授权失败的结果
    void fail(String err);
}
