/*
 * Stand-in for com.appboy.Appboy of the Appboy SDK, which no registry serves. Only the members
 * this project calls. It keeps the current user in memory (a user with no id until changeUser);
 * there is no Appboy server to send the user to.
 */
package com.appboy;

import android.content.Context;

/**
 * Only one instance is kept, but the context passed to getInstance is never used here, whereas the
 * real SDK uses it to read its configuration and start up.
 */
public class Appboy {

    private static Appboy instance;

    private AppboyUser currentUser = new AppboyUser(null);

    private Appboy() {
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public synchronized AppboyUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void changeUser(String userId) {
        if (userId != null && !userId.equals(currentUser.getUserId())) {
            currentUser = new AppboyUser(userId);
        }
    }
}
