package com.amazon.dp.fbcontacts;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
