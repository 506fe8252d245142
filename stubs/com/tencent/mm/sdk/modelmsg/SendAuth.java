/*
 * Stand-in for the old WeChat SDK's (com.tencent.mm.sdk) sign-in request and answer; the SDK and the
 * WeChat app are outside code that can't be had. Only the members the project uses.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    /** Command type of a sign-in request and its answer. */
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    /** WeChat's answer: errCode 0 and a one-time code when the user approves. */
    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
