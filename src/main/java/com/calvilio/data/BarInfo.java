/*
 * Plain mutable holder for one progress bar entry: a level, title and description text, a counter
 * against its limit, and a time span.
 */
package com.calvilio.data;

public final class BarInfo {
    public int level;
    /**
     * 任务的标题
     */
    public String title = "";
    /**
     * 任务的详细描述或者是主题
     */
    public String description = "";
    /**
     * 计数值
     */
    public long value;
    /**
     * 最大限制值
     */
    public long maxValue;
    /**
     * 开始时间
     */
    public long startTime;
    /**
     * 结束时间
     */
    public long endTime;
}
