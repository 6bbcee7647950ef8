/*
 * Holds the package ids of several messaging and social apps, along with one fixed priority order
 * for them, highest first.
 */
package co.miravio.constants;

import java.util.Arrays;
import java.util.List;

/**
 * Package ids of the apps the share screen lists first.
 */
public class AppPackageIds {

    public static final String WHATSAPP = "com.whatsapp";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String MESSENGER = "com.facebook.orca";
    public static final String HIKE = "com.bsb.hike";
    public static final String TWITTER = "com.twitter.android";
    public static final String GMAIL = "com.google.android.gm";
    public static final String MESSAGING = "com.google.android.apps.messaging";
    public static final String SMS = "com.android.mms";

    /**
     * Arrays.asList is fixed-size, so add or remove throws UnsupportedOperationException, while
     * set would change the shared order for every caller.
     */
    private static final List<String> APPS_IN_ORDER_OF_PRIORITY = Arrays.asList(
            WHATSAPP, FACEBOOK, MESSENGER, HIKE, TWITTER, GMAIL, MESSAGING, SMS);

    public static List<String> getAppsInOrderOfPriority() {
        return APPS_IN_ORDER_OF_PRIORITY;
    }
}
