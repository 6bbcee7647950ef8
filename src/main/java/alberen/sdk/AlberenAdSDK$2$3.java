package alberen.sdk;

/**
 * Downloads and caches the runtime config stream. On failure it marks a reload as needed and waits
 * the configured retry delay, unless that delay is not a number.
 */
class AlberenAdSDK$2$3 extends Thread {
  final AlberenAdSDK$2 outer;

  AlberenAdSDK$2$3(AlberenAdSDK$2 parent) {
    outer = parent;
  }

  public void run() {
    try {
      String baseUrl = UrlBuilder.buildUrl(AdConfig2.apcUrl.replaceAll(" ", "%20"), "url");
      AlberenAdSDK.creativeStream = ProgressTimerTask.getInstance().downloadStream(baseUrl);
      if (AlberenAdSDK.creativeStream != null) {
        ProgressTimerTask.getInstance().cacheStream(AlberenAdSDK.creativeStream);
      }
    } catch (Exception err) {
      ErrorReporter.report(err.toString(), "runTimeFromApc()", "", "", "", "", "AlberenAdSDK",
          0);
      try {
        AlberenAdSDK.needsReload = true;
        Thread.sleep(Long.parseLong(AdConfig2.apcRetryDelay));
      } catch (NumberFormatException err2) {
      } catch (InterruptedException err3) {
      }
    }
  }
}
