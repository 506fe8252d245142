/*
 * Serializable play-session record holding a time span, a duration, win and loss tallies, and a
 * fixed ten-slot history array.
 */
package com.calvilio.data;

import java.io.Serializable;

public final class PlayRecord implements Serializable {
    public long startTime;

    public long endTime;

    public long duration = 0L;

    public long wins;

    public long losses;

    public long[] history = new long[10];
}
