/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk) message; the SDK and the WeChat app are outside
 * code that can't be had. Only the members the project uses.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries (an image, a link...). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
