/*
 * Stand-in for com.firebase.jobdispatcher.Driver of Firebase JobDispatcher, which no registry
 * serves: what FirebaseJobDispatcher is built on. The one driver here, GooglePlayDriver, only
 * carries the Context that the stand-in dispatcher schedules with.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public interface Driver {
    Context getContext();
}
