/*
 * Serializable outcome of an operation: an error code with detail and message text, an attached
 * SdkHolder array, and a completion flag with its time.
 */
package com.calvilio.data;

import com.calvilio.bar.SdkHolder;

import java.io.Serializable;

public final class Result2 implements Serializable {
    /**
     * 错误状态码
     */
    public int errorCode;

    /**
     * 错误详情
     */
    public String detail = "";
    /**
     * 错误简述
     */
    public String message = "";

    public SdkHolder[] bars;
    /**
     * 是否完成
     */
    public boolean finished;
    /**
     * 完成时间
     */
    public long timestamp;

    /**
     * Only negative codes count as errors; zero and any positive code mean no error.
     */
    public final boolean hasError() {
        return errorCode < 0;
    }
}
