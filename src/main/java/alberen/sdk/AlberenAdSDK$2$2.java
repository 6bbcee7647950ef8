package alberen.sdk;

class AlberenAdSDK$2$2 extends Thread {
  final AlberenAdSDK$2 outer;

  AlberenAdSDK$2$2(AlberenAdSDK$2 parent) {
    outer = parent;
  }

  /**
   * Clears the pending flag and schedules the next collection before collecting. A non-numeric
   * interval skips the collection.
   */
  public void run() {
    try {
      AlberenAdSDK.isGeoPending = false;
      AdConfig2.nextGeoTime = System.currentTimeMillis()
          + Long.parseLong(AdConfig2.geoIntervalMs);
      GeoCollector.getInstance().collect();
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "geoCollection()", "", "", "", "", "AlberenAdSDK",
          0);
    }
  }
}
