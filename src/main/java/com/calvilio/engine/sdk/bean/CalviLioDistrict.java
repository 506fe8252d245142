/*
 * Gson-mapped district record with ID and IP; ping has no SerializedName, so Gson matches it by
 * its field name, ping.
 */
package com.calvilio.engine.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class CalviLioDistrict {

    /**
     * 区ID
     */
    @SerializedName("distID")
    public int distID;
    /**
     * 网络延迟
     */
    public float ping;

    /**
     * 区的IP地址
     */
    @SerializedName("distIP")
    public String distIP;

}
