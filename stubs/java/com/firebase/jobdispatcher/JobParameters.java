/*
 * Stand-in for com.firebase.jobdispatcher.JobParameters of Firebase JobDispatcher, which no
 * registry serves: the handle of the job that a JobService is asked to run (the project reads
 * nothing from it).
 */
package com.firebase.jobdispatcher;

public class JobParameters {

    JobParameters() {
    }
}
