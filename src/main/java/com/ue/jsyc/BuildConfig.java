package com.ue.jsyc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
