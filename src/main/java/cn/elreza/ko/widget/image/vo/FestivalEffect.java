/*
 * Plain data object that Gson fills from JSON, mapping each key named in a SerializedName
 * annotation onto a field: an effects flag, a resource URL, start and end times kept as strings,
 * and language and user details.
 */
package cn.elreza.ko.widget.image.vo;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

public class FestivalEffect {

    private static final Logger LOG = Logger.getLogger(FestivalEffect.class);
    @SerializedName("is_effects")
    public KOInteger isDisplay;
    @SerializedName("url")
    public String url;
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("lang_id")
    public KOInteger langID;
    @SerializedName("user_id")
    public KOInteger userId;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("user_sessid")
    public String userSessionId;

}
