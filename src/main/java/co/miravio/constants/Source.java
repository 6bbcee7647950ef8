/*
 * Maps an app's package id to the short code sent as a referral link's source:
 * getCodeFromPackageId walks the constants in declaration order and falls back to OTHER's code
 * when none matches.
 */
package co.miravio.constants;

/**
 * Short codes for the app a referral link was shared through (the link's "src" parameter).
 */
public enum Source {
    WHATSAPP("wa", AppPackageIds.WHATSAPP),
    FACEBOOK("fb", AppPackageIds.FACEBOOK),
    MESSENGER("fbm", AppPackageIds.MESSENGER),
    HIKE("hk", AppPackageIds.HIKE),
    TWITTER("tw", AppPackageIds.TWITTER),
    GMAIL("gm", AppPackageIds.GMAIL),
    /**
     * MESSAGING and SMS share the "sms" code, so either package id yields the same code.
     */
    MESSAGING("sms", AppPackageIds.MESSAGING),
    SMS("sms", AppPackageIds.SMS),
    OTHER("ot", null);

    private final String code;
    private final String packageId;

    Source(String code, String packageId) {
        this.code = code;
        this.packageId = packageId;
    }

    /**
     * The code of the app with this package id; apps not listed share the OTHER code.
     */
    public static String getCodeFromPackageId(String packageId) {
        for (Source source : values()) {
            // OTHER has no package id and is skipped here; a null argument matches nothing and so
            // gets "ot".
            if (source.packageId != null && source.packageId.equals(packageId)) {
                return source.code;
            }
        }
        return OTHER.code;
    }
}
