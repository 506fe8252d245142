/*
 * Gson target for the response envelope; its Message text is the Base64-encoded payload that
 * Base64ResultWorker decodes before parsing.
 */
package cn.elreza.ko.bnet.model;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器响应的实体
 * 因为服务器对响应基本上做了base64加密的处理
 * 因此这里的Message只是标识，即可以为包括Json等应答参数，在未做base64解码前使用
 */
public class ServerMessage {
    @SerializedName("Message")
    public String message;
}
