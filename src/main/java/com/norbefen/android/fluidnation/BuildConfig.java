package com.norbefen.android.fluidnation;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
