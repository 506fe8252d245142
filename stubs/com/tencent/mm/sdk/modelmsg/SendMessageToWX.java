/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk) share request and answer; the SDK and the WeChat app are
 * outside code that can't be had. Only the members the project uses.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** Share to the friends' circle (moments). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        /** The request's command type (2: send a message). */
        @Override
        public int getType() {
            return 2;
        }
    }

    /** WeChat's answer to a share: errCode 0 when the user shared it. */
    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}
