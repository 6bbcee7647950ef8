/*
 * Stand-in for com.pddstudio.urlshortener.URLShortener, a URL shortening library that no registry
 * serves. Only the members this project calls. There is no shortening service to ask, so it
 * answers finishedLoading(null) on the main looper, and the callers share the original URL.
 */
package com.pddstudio.urlshortener;

import android.os.Handler;
import android.os.Looper;

public class URLShortener {

    public interface LoadingCallback {
        void startedLoading();

        void finishedLoading(String shortUrl);
    }

    public static void shortUrl(String longUrl, final LoadingCallback callback) {
        callback.startedLoading();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.finishedLoading(null);
            }
        });
    }
}
