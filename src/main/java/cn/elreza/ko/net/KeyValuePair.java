package cn.elreza.ko.net;

import android.text.TextUtils;

/**
 * One signed parameter of a KOSecureRequest. Pairs sort by key (a-z) and print as "key=value",
 * the form the sign is built from.
 */
public class KeyValuePair implements Comparable<KeyValuePair> {

    public final String key;

    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int compareTo(KeyValuePair another) {
        return String.valueOf(key).compareTo(String.valueOf(another.key));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair other = (KeyValuePair) o;
        return TextUtils.equals(key, other.key) && TextUtils.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return 31 * (key == null ? 0 : key.hashCode()) + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
