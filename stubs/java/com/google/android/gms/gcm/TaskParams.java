/*
 * Stand-in for com.google.android.gms.gcm.TaskParams of Google Cloud Messaging
 * (play-services-gcm), which no registry serves. Only the members this project calls.
 */
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
