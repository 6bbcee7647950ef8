package co.miravio.helpers;

/**
 * Variant of the drawer helper for recurring prepay that blanks out the dot, the top-up progress
 * and the data views.
 */
public class LeftDrawerRecurPrepayHelper extends LeftDrawerHelper {
  @Override
  protected void handleNewOnNavOpen() {
    // no notification dot for recurring prepay
  }

  @Override
  public void setUpTopupProgress() {
    // no-op for recurring prepay
  }

  @Override
  protected void setProgressUsingBalance(double balance) {
    // no-op for recurring prepay
  }

  @Override
  protected void setDataOnView() {
    // intentionally left empty for recurring prepay
  }

  @Override
  protected void setDataUnavailableView() {
    // show nothing here
  }
}
