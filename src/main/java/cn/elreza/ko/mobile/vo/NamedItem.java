/*
 * Holds a single name string read from the JSON key name.
 */
package cn.elreza.ko.mobile.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class NamedItem implements Serializable {
    @SerializedName("name")
    public String name;
}
