package com.norlerio.henterimusic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.norlerio.henterimusic";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.4";
    public static final int VERSION_CODE = 35;
}
