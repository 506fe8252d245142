/*
 * Holds a key and a value string, with a private timestamp that starts at -1.
 */
package cn.elreza.ko.mobile.vo;

import java.io.Serializable;

public final class CacheEntry implements Serializable {
    public String key;
    public String value;
    private long timestamp = -1;
}
