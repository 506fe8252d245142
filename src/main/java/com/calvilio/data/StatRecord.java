/*
 * Serializable statistics record: an on/off state, a sample count with last, min, max, sum and
 * average values, and game, room, round, user and robot identifiers.
 */
package com.calvilio.data;

import java.io.Serializable;

public final class StatRecord implements Serializable {
    public static long STATE_ON = 1;

    public static long STATE_OFF = 0;

    public long state;
    public long count;
    public long lastUpdate;
    public long last;
    public long min;
    public long max;
    public long sum;
    public long avg;
    public long gameId;
    public long roomId;
    public long roundId;
    public long userId;
    public long robotCount;
}
