/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk) request base class; the SDK and the WeChat
 * app are outside code that can't be had. Only what the project uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The request's command type (5: pay). */
    public abstract int getType();
}
