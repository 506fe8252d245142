package com.belviria.nativecall;

/**
 * Holds a single nullable {@link NativeStringCallback} that handles JSON method calls.
 */
public final class NativeCallRouter {

    public static NativeStringCallback callback;

    /**
     * Passes the call to the installed {@link NativeStringCallback}; returns {@code 0} when none is set.
     */
    public static int invoke(String cmd) {
        // Read the field once so the null check and the call use the same object, even if another
        // thread replaces it meanwhile.
        NativeStringCallback delegate = callback;
        return delegate != null ? delegate.invoke(cmd) : 0;
    }
}
