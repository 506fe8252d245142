/*
 * Parser contract that turns a raw response string into a typed IResponse.
 */
package com.le.legamesdk.utils;

import com.le.legamesdk.network.IResponse;

/**
 * 解析数据基类
 * */
public interface BaseParser<T extends IResponse> {

    public T parse(String string);
}
