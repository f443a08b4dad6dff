package net.elbenor.jeff.app.rollerparis;

public final class BuildConfig {
    public static final String APPLICATION_ID = "net.example.app.rollerparis";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 24;
    public static final String VERSION_NAME = "1.4.8";
}
