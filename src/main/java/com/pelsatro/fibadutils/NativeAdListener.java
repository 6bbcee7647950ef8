package com.pelsatro.fibadutils;

/**
 * Listener of a single ad request made through {@link NativeAdLoader}.
 */
public interface NativeAdListener extends AdLoadListener {
}
