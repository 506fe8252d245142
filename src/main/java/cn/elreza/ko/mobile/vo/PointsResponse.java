package cn.elreza.ko.mobile.vo;

import java.io.Serializable;

/**
 * Reply to the round report (cmd 322) posted to /points after a race battle. The app reads only
 * the response code and raw data of the reply, none of its fields.
 */
public class PointsResponse implements Serializable {
}
