/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk) response base class; the SDK and the WeChat
 * app are outside code that can't be had. Only the members the project reads.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public String errStr;

    /** The WeChat user the answer is for. */
    public String openId;

    /** The response's command type (5: pay). */
    public abstract int getType();
}
