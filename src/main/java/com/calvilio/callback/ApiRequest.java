package com.calvilio.callback;

import cn.elreza.ko.net.KORequest;

/**
 * A request to a CalviLio server. Its url is the host, the api version folder and the method:
 * new ApiRequest(HostUrls.HOST_PAY, 4, "spend.do") asks for "<pay server>/wc4/spend.do".
 */
public class ApiRequest extends KORequest {

    /**
     * @param hostType   one of the HostUrls.HOST_ constants
     * @param apiVersion the version folder of the api, "wc" followed by this number
     * @param method     the api method, e.g. "getMyPacket.do"
     */
    public ApiRequest(int hostType, int apiVersion, String method) {
        super(HostUrls.getHostUrl(hostType), "wc" + apiVersion, method);
    }

    /**
     * @param baseUrl the url the method is put under, e.g. HostUrls.getHostUrl(HostUrls.HOST_USER)
     * @param method  the api method, e.g. "login.do"
     */
    public ApiRequest(String baseUrl, String method) {
        super(baseUrl, "", method);
    }
}
