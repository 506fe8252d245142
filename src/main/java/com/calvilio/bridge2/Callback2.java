/*
 * Consumer of one value per call, extended by RocketApi so listeners are registered through
 * accept.
 */
package com.calvilio.bridge2;

public interface Callback2<T> {
    void accept(T t);
}
