/*
 * A TokenRequest created with supportHttp false; it keeps the parent's JSON parameter body and its
 * token and userID GET parameters.
 */
package cn.elreza.ko.bnet.request;

import cn.elreza.ko.log.Logger;

/**
 * JSON格式参数
 */
public class JsonRequest extends TokenRequest {
    private static final Logger LOG = Logger.getLogger(JsonRequest.class);

    /**
     * 创建JSON格式参数的请求
     *
     * @param baseUrl 服务器地址
     */
    public JsonRequest(final String baseUrl) {
        super(baseUrl, false);
    }
}
