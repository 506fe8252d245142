/*
 * Maps each level to an android.util.Log priority, which Logger compares with each message's
 * priority.
 */
package cn.elreza.ko.log;

import android.util.Log;

/**
 * 日志级别，低于全局级别的日志不输出
 */
public enum LogLevel {

    LOG_LEVEL_DEBUG(Log.DEBUG),

    LOG_LEVEL_WARN(Log.WARN);

    /** 对应的 android.util.Log 优先级 */
    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
