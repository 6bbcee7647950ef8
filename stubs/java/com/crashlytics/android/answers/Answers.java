/*
 * Stand-in for com.crashlytics.android.answers.Answers, the analytics kit of the Fabric SDK, which
 * no registry serves. The project only hands it to Fabric.with.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
