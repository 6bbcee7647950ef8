/*
 * Stand-in for com.google.android.gms.gcm.PeriodicTask of Google Cloud Messaging's network manager
 * (play-services-gcm), which no registry serves. Only the builder members this project calls;
 * the stand-in scheduler honours the period (seconds), the tag and update-current, and takes the
 * other settings without acting on them.
 */
package com.google.android.gms.gcm;

import android.app.Service;

public class PeriodicTask extends Task {

    final long periodSeconds;

    private PeriodicTask(Builder builder) {
        super(builder.serviceName, builder.tag, builder.updateCurrent);
        this.periodSeconds = builder.periodSeconds;
    }

    public static class Builder {
        private String serviceName;
        private String tag;
        private boolean updateCurrent;
        private long periodSeconds;

        public Builder setService(Class<? extends Service> service) {
            this.serviceName = service.getName();
            return this;
        }

        public Builder setPeriod(long periodSeconds) {
            this.periodSeconds = periodSeconds;
            return this;
        }

        public Builder setFlex(long flexSeconds) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public PeriodicTask build() {
            if (serviceName == null || tag == null || periodSeconds <= 0) {
                throw new IllegalArgumentException("A periodic task needs a service, a tag and a period");
            }
            return new PeriodicTask(this);
        }
    }
}
