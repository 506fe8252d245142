/*
 * Holds one push message from JSON: its text, links, sender, command fields and read flag, with
 * the numeric fields wrapped in KOInteger. getStartDate takes the part of startTime before the
 * first space, and getStartTime returns an empty string in place of null. compareTo treats every
 * pair as equal and equals compares identity only, so two messages with the same id are still
 * different objects.
 */
package cn.elreza.ko.entry;

import android.text.TextUtils;

import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessage implements Serializable, Comparable {
    @SerializedName("cmdParam")
    public String cmdParam = "";
    @SerializedName("icon")
    private String icon = "";
    @SerializedName("startTime")
    private String startTime = "";
    @SerializedName("from")
    public MessageSender sender;

    @SerializedName("imagesUrl")
    public String imagesUrl = "";
    @SerializedName("url")
    private String url = "";
    @SerializedName("title")
    public String title = "";
    @SerializedName("htmlText")
    private String htmlText = "";
    @SerializedName("subtitle")
    private String subtitle = "";
    @SerializedName("cmdContent")
    public String cmdContent = "";
    @SerializedName("msgType")
    public KOInteger msgType = new KOInteger();
    @SerializedName("msgID")
    public KOInteger msgId = new KOInteger();
    @SerializedName("cmdType")
    public KOInteger cmdType = new KOInteger();
    @SerializedName("plainText")
    public String plainText = "";
    // 消息阅读状态
    @SerializedName("isRead")
    public KOInteger isRead = new KOInteger();

    public static final class MessageSender implements Serializable {
        @SerializedName("userName")
        public String userName;
    }

    /**
     * Takes the first space-separated token, so "day time" gives "day" and a value without a space
     * comes back whole. A leading space gives an empty first token. A value made only of spaces
     * splits into an empty array, because trailing empty strings are dropped, and is returned
     * unchanged.
     */
    public final String getStartDate() {
        if (TextUtils.isEmpty(startTime)) {
            return "";
        }
        String[] stringArray = startTime.split(" ");
        if (stringArray != null && stringArray.length > 0) {
            return stringArray[0];
        } else {
            return startTime;
        }
    }

    public final String getStartTime() {
        if (TextUtils.isEmpty(startTime)) {
            return "";
        }
        return startTime;
    }

    public static class MatchRef {
        @SerializedName("matchID")
        public int matchId;
        @SerializedName("gameID")
        public int gameId;
    }

    /**
     * Returns 0 for any argument, so a stable sort leaves the messages in their existing order.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
