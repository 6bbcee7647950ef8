/*
 * Stand-in for com.google.android.gms.gcm.Task of Google Cloud Messaging's network manager
 * (play-services-gcm), which no registry serves: what GcmNetworkManager needs to run a task.
 */
package com.google.android.gms.gcm;

public abstract class Task {

    final String serviceName;
    final String tag;
    final boolean updateCurrent;

    Task(String serviceName, String tag, boolean updateCurrent) {
        this.serviceName = serviceName;
        this.tag = tag;
        this.updateCurrent = updateCurrent;
    }
}
