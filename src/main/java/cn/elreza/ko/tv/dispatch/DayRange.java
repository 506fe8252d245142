/*
 * Mutable holder for a start and end time in milliseconds.
 */
package cn.elreza.ko.tv.dispatch;

public final class DayRange {

    public long startMillis;
    public long endMillis;
}
