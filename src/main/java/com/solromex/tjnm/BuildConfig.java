package com.solromex.tjnm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
