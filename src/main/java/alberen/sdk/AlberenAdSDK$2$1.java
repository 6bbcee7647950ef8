package alberen.sdk;

/**
 * Runs the endless creative-download loop on its own thread.
 */
class AlberenAdSDK$2$1 extends Thread {
  final AlberenAdSDK$2 outer;

  AlberenAdSDK$2$1(AlberenAdSDK$2 parent) {
    outer = parent;
  }
  
  public void run() {
    outer.this$0.downloadCreatives();
  }
}
