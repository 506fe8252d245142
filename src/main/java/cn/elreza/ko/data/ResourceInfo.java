/*
 * Gson-mapped wrapper holding one resource ID, read as a string from the JSON key resID into
 * resId.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

/**
 * 资源信息
 */
public class ResourceInfo {

    private static final Logger LOG = Logger.getLogger(ResourceInfo.class);

    /**
     * 资源ID
     */
    @SerializedName(value = "resID")
    public String resId;

}
