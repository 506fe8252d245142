/*
 * Holds a patch number plus the patchUrl and patchMd5 strings read from JSON.
 */
package cn.elreza.ko.mobile.vo;

import com.google.gson.annotations.SerializedName;

public class PatchInfo {
    @SerializedName("patch")
    public int patch;
    @SerializedName("patchUrl")
    public String patchUrl;
    @SerializedName("patchMd5")
    public String patchMd5;
}
