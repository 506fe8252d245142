/*
 * Wraps one EventInfo read from the JSON key points_details.
 */
package cn.elreza.ko.mobile.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointsResult implements Serializable {
    @SerializedName("points_details")
    public EventInfo pointsDetails;
}
