package com.belrelio.blocky_roads;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
