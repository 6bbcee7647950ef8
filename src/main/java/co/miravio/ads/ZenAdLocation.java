/*
 * Lists the ad places. getNetworks maps each to its networks; BANNER and LEFT_DRAWER fall to its
 * default case and get none.
 */
package co.miravio.ads;

/**
 * The places in the app where an ad can be shown. AdController routes each one to the networks
 * that serve it.
 */
public enum ZenAdLocation {
    BANNER,
    PAGE_LOAD_INTERSTIAL_AD,
    BOOSTED_REWARD_VIDEO,
    HOMESCREEN_DIRECT_CPI,
    SUPPORT_ZEN_APP_WALL,
    HOME_PAGE_AD,
    LEFT_DRAWER,
    TOPUP_NATIVE_AD
}
