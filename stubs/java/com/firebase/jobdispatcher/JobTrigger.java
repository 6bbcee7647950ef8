/*
 * Stand-in for com.firebase.jobdispatcher.JobTrigger of Firebase JobDispatcher, which no registry
 * serves: an execution window in seconds from the time the job is scheduled.
 */
package com.firebase.jobdispatcher;

public class JobTrigger {

    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
