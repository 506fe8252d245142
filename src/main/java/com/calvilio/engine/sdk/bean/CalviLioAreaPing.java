/*
 * Gson-mapped arrays of area IDs and their ping values, read from the JSON keys areaID and ping.
 */
package com.calvilio.engine.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class CalviLioAreaPing {

    /**
     * 地区ID
     */
    @SerializedName("areaID")
    public int[] areaID;
    /**
     * 对应地区的ping值
     */
    @SerializedName("ping")
    public int[] ping;
}
