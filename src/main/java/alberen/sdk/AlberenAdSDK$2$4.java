package alberen.sdk;

class AlberenAdSDK$2$4 extends Thread {
  final AlberenAdSDK$2 outer;

  AlberenAdSDK$2$4(AlberenAdSDK$2 parent) {
    outer = parent;
  }

  /**
   * Sends the next zone id to the tracker each time zoneReady is raised. After the last id it
   * wraps to 0 and refreshes the mediation stamp.
   */
  public void run() {
    try {
      // The wrap check runs before the bounds use, so the index stays within range as long as
      // zoneIds does not shrink below it between runs.
      if (outer.this$0.mediationIndex == outer.this$0.zoneIds.length) {
        outer.this$0.mediationIndex = 0;
        AdConfig2.mediationStamp = System.currentTimeMillis() + AdConfig2.mediationSuffix;
      }
      if ((outer.this$0.zoneIds.length > 0) && AlberenAdSDK.zoneReady) {
        AlberenAdSDK.zoneReady = false;
        AdTracker.getInstance().processAdId(
            outer.this$0.zoneIds[outer.this$0.mediationIndex] + "");
        outer.this$0.mediationIndex++;
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "creativeFromMediation()", "", "", "", "", "AlberenAdSDK",
          0);
    }
  }
}
