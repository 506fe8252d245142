/*
 * Generic holder pairing a user ID with two caller-typed detail objects.
 */
package com.calvilio.engine.sdk.bean;

public class AbstractUserDetail <Simple, Detail>{
    //用户ID
    public int mUserID;
    //用户房间简略信息
    public Simple simple;
    //用户房间游戏信息
    public Detail detail;
}
