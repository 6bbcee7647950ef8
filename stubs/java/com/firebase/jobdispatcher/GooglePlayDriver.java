/*
 * Stand-in for com.firebase.jobdispatcher.GooglePlayDriver of Firebase JobDispatcher, which no
 * registry serves. No Play services are used: it only hands the Context to the stand-in
 * FirebaseJobDispatcher.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Context getContext() {
        return context;
    }
}
