/*
 * Holds an array of Slogan entries, each of which is only an image string.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

public class SloganList {

    private static final Logger logger = Logger.getLogger(SloganList.class);

    public static final class Slogan {
        @SerializedName("image")
        public String image;
    }

    /**
     * The JSON key is slogons as written, mapped onto the field slogans.
     */
    @SerializedName("slogons")
    public Slogan[] slogans;
}
