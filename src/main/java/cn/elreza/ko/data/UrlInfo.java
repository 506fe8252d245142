/*
 * Gson-mapped wrapper holding one URL string from the JSON key url; it stays null when the key is
 * absent.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

/**
 * URL信息
 */
public class UrlInfo {

    private static final Logger LOG = Logger.getLogger(UrlInfo.class);

    /**
     * URL地址
     */
    @SerializedName(value = "url")
    public String url;
}
