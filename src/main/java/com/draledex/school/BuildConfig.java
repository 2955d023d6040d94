package com.draledex.school;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.draledex.ecolems";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ecolems";
    public static final int VERSION_CODE = 1185;
    public static final String VERSION_NAME = "1.9.80";
}
