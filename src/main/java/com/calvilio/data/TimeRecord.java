/*
 * Serializable timer record: an active flag, start and end times, elapsed time and a count.
 */
package com.calvilio.data;

import java.io.Serializable;

public final class TimeRecord implements Serializable {
    public boolean active;
    public long startTime;
    public long endTime;
    public long elapsed;
    public int count;
}
