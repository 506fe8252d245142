package cn.elreza.ko.bnet.request;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;

/**
 * RAW格式参数
 */
public class RawRequest extends KORequest {
    private static final Logger LOG = Logger.getLogger(RawRequest.class);

    /**
     * 原始请求
     *
     * @param baseUrl 服务器路径
     */
    public RawRequest(final String baseUrl) {
        super(baseUrl, false);
        // Parameters are sent as given: not built into JSON and not encrypted.
        buildRequestParams2Json = false;
        isParamRequireEncrypt = false;
    }

    /**
     * 构造方法
     *
     * @param baseUrl 服务器路径
     * @param contentType content-type
     * @param data 数据
     */
    public RawRequest(String baseUrl, String contentType, String data) {
        // Sets the same flags as the URL-only constructor.
        super(baseUrl, contentType, data);
        buildRequestParams2Json = false;
        isParamRequireEncrypt = false;
    }

}
