package com.le.accountoauth.utils;

/**
 * Scope name constants: string values for the requested permission levels, in dialog and
 * background forms.
 */
public class Scope {

    /**
     * 用户基本信息dialog方式
     */
    public static final String USER_BASIC_SHOW = "user_basic_show";
    /**
     * 用户基本信息后台获取方式
     */
    public static final String USER_BASIC_SILENT = "user_basic_silent";
    /**
     * 用户高级信息dialog方式
     */
    public static final String USER_HIGHER_SHOW = "user_higher_show";
}
