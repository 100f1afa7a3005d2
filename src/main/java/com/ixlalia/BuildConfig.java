package com.ixlalia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
