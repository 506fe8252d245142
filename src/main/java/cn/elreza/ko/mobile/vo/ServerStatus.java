/*
 * Holds the server time as a long and a status code, both read by Gson.
 */
package cn.elreza.ko.mobile.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器状态信息
 */
public class ServerStatus implements Serializable {
    /**
     * 当前时间
     */
    @SerializedName("servertime")
    public long serverTime;
    @SerializedName("status")
    public int status;
}
