package com.welritro.tool;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
