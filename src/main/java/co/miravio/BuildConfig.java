package co.miravio;

public final class BuildConfig {
    public static final String APPLICATION_ID = "co.miravio";
    public static final String BUILD_TYPE = "release";
    public static final String CLIENT_VERSION = "0.2.115";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "production";
    public static final boolean USE_FABRIC = true;
    public static final int VERSION_CODE = 733;
    public static final String VERSION_NAME = "0.134";
}
