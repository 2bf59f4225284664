package com.evmelio.streamline;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
