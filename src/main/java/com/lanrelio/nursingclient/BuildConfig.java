package com.lanrelio.nursingclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
