package com.letv.lepaysdk;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
