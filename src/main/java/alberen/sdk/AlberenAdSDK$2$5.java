package alberen.sdk;

import android.app.KeyguardManager;
import android.content.Context;

class AlberenAdSDK$2$5 extends Thread {
  final AlberenAdSDK$2 outer;

  AlberenAdSDK$2$5(AlberenAdSDK$2 parent) {
    outer = parent;
  }

  /**
   * Reloads the retry delays, which also resets the retry budget to one attempt per delay. It
   * schedules the next run using the background or foreground delay, records the lock state, then
   * fetches ads and reports cached ones.
   */
  public void run() {
    try {
      outer.this$0.retryDelays = AdConfig2.retryDelaysConfig.split(outer.this$0.zoneDelimiter);
      outer.this$0.retryCount = outer.this$0.retryDelays.length;
      if (AdConfig2.isAppInBackground(AdConfig2.appContext)) {
        AdConfig2.nextRetryTime = System.currentTimeMillis()
            + Long.parseLong(AdConfig2.backgroundDelay);
        AlberenAdSDK.adSessionState = "Background";
      } else {
        AdConfig2.nextRetryTime = System.currentTimeMillis()
            + Long.parseLong(AdConfig2.foregroundDelay);
        KeyguardManager kManager =
            (KeyguardManager) AdConfig2.appContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        boolean is_locked = kManager.inKeyguardRestrictedInputMode();
        AlberenAdSDK.adSessionState = "";
        if (is_locked) {
          AlberenAdSDK.adSessionState = "ScreenLock";
        } else {
          AlberenAdSDK.adSessionState = "";
        }
      }
      try {
        // A bad delay value in the retry path is ignored here, so the cached-ad callback still
        // fires.
        outer.this$0.retrieveData("");
      } catch (NumberFormatException err) {
      }
      outer.this$0.notifyCachedAds();
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "creativeFromAj()", "", "", "", "", "AlberenAdSDK", 0);
    }
  }
}
