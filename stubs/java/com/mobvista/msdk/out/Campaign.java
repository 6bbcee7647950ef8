/*
 * Stand-in for com.mobvista.msdk.out.Campaign (one advertised app) of the Mobvista SDK, which no
 * registry serves. Only the members this project calls; the stand-in never loads one.
 */
package com.mobvista.msdk.out;

public class Campaign {

    private String packageName;
    private String iconUrl;
    private String appName;
    private double rating;

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public double getRating() {
        return rating;
    }
}
