/*
 * Process-wide mutable debug switch, off by default, that any code may change.
 */
package cn.elreza.ko.tv.extras;

public final class DebugFlags {
    public static boolean enabled = false;
}
