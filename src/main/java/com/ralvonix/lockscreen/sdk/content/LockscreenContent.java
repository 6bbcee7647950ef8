/*
 * Defines the contract the lockscreen uses for each piece of content: its type, whether it can be
 * engaged, its call-to-action label, how its view is inflated, and how clicks and impressions are
 * recorded.
 */
package com.ralvonix.lockscreen.sdk.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ralvonix.lockscreen.sdk.helpers.LockScreenUIHelper;

public interface LockscreenContent {
  ContentType type();

  boolean isEngagable(Context context);

  String getCallToAction(Context context);

  View inflate(Activity activity, LockScreenUIHelper helper);

  void performClick(Context context, String tid);

  void recordImpression(Context context);
}
