package com.ls.dailysteals;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String PACKAGE_NAME = "com.ls.dailysteals";
    public final static int VERSION_CODE = 158;
    public final static String VERSION_NAME = "";
    // Fields from build type: debug
    public final static String BUILD_TYPE = "debug";
    // Fields from the variant
    public final static String FLAVOR = "";
}
