package com.torretor.cards;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.torretor.hokm";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "hokm";
    public static final boolean IS_HOKM = true;
    public static final int VERSION_CODE = 530;
    public static final String VERSION_NAME = "5.3.0";
}
