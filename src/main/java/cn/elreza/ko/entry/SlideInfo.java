/*
 * Splits the semicolon-separated slide string into an array on demand, e.g. "a.jpg;b.jpg" becomes
 * two entries. An empty or absent string returns the previous result, which is null if no split
 * has happened yet.
 */
package cn.elreza.ko.entry;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 每个游戏可能对应多张幻灯片
 */
public final class SlideInfo implements Serializable {
    @SerializedName("slide")
    private String slideText;
    private String[] slides;

    public final String[] getSlides() {
        if (!TextUtils.isEmpty(slideText)) {
            String[] tmp = slideText.split(";");
            if (tmp != null) {
                slides = tmp.clone();
            } else {
                slides = null;
            }
        }
        return slides;
    }
}
