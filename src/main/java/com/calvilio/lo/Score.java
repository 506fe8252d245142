/*
 * Serializable per-user score with three int fields, an extension count and an extension int
 * array.
 */
package com.calvilio.lo;

import java.io.Serializable;

public class Score implements Serializable {

    public int extendNum;
    public int a;
    public int b;
    public int c;
    public int userID;
    public int[] exts;
}
