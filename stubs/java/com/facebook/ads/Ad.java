/*
 * Stand-in for com.facebook.ads.Ad of the Facebook Audience Network SDK, which no registry serves.
 * Only the members this project calls.
 */
package com.facebook.ads;

/**
 * Declares nothing here, while the SDK's Ad declares methods such as loadAd and destroy.
 */
public interface Ad {
}
