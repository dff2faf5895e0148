package com.pelvevik.lgplayertv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
