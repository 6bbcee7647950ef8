/*
 * Stand-in for com.facebook.ads.AdSize of the Facebook Audience Network SDK, which no registry
 * serves. Only the members this project calls.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize(320, 50);

    private final int height;

    private AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
