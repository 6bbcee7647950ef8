/*
 * Stand-in for com.firebase.jobdispatcher.Job of Firebase JobDispatcher, which no registry serves.
 * Only the builder members this project calls; the stand-in dispatcher honours the service, tag,
 * trigger, recurrence and replace-current, and takes constraints and lifetime without acting on
 * them.
 */
package com.firebase.jobdispatcher;

public final class Job {

    final String serviceName;
    final String tag;
    final JobTrigger trigger;
    final boolean recurring;
    final boolean replaceCurrent;

    private Job(Builder builder) {
        this.serviceName = builder.serviceName;
        this.tag = builder.tag;
        this.trigger = builder.trigger;
        this.recurring = builder.recurring;
        this.replaceCurrent = builder.replaceCurrent;
    }

    public static final class Builder {
        private String serviceName;
        private String tag;
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private boolean recurring;
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Job build() {
            if (serviceName == null || tag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
