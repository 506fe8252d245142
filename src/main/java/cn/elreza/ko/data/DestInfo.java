/*
 * Gson-mapped wrapper holding one destination string, read from the JSON key dst into destination.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

/**
 * 目的地址信息
 *
 */
public class DestInfo {

    private static final Logger LOG = Logger.getLogger(DestInfo.class);

    /**
     * 目的地址
     */
    @SerializedName(value = "dst")
    public String destination;
}
