/*
 * The three states a network reports for loading one ad.
 */
package co.miravio.ads;

/**
 * Load state of one ad at a network.
 */
public enum AdStatus {
    AVAILABLE, LOADING, UNAVAILABLE
}
