package com.welvito.parkingkarma;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
