package com.ixvoza.smhs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
