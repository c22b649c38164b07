package com.velletra.sr;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
