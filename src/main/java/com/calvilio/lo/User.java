/*
 * Serializable user profile: avatar, grade, nickname, role, state, id, an SdkHolder array and a
 * robot flag stored as an int.
 */
package com.calvilio.lo;

import com.calvilio.bar.SdkHolder;

import java.io.Serializable;

public class User implements Serializable {
    public String avatar = "";
    public int grade;
    public String nickName = "";
    public int roleID;
    public int state;
    public int userID;
    public SdkHolder[] bars;
    public int isRobot;
}
