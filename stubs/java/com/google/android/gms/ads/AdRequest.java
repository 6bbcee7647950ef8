/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK
 * (play-services-ads), which no registry serves. Only the members this project calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code every stand-in load answers with: the network has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
