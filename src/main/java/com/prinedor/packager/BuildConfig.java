package com.prinedor.packager;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.pakeplus.android";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.1";
    public static final String UPDATE_JSON_URL = "https://updates.example/update.json";
}
