/*
 * Fills the tab activity's view fields from a layout root, wires four click targets, and later
 * clears those fields. bind looks up each view by resource id through the Finder, casts it to the
 * field's type and stores it on the target. For the wallet, find-next, find-previous and
 * find-cancel views it also installs click listeners that call back into the target. unbind nulls
 * every field that bind set but leaves the listeners on the views. bind has to run after the
 * layout exists and before the target reads any of these fields.
 */
package co.miravio.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.miravio.R;

/**
 * ButterKnife finds this class from the target's class name plus the $$ViewBinder suffix, so its
 * name has to stay paired with BaseTabActivity.
 */
public class BaseTabActivity$$ViewBinder<T extends co.miravio.activities.BaseTabActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws with the given description when source has no view with that id, and
   * castView throws when the view is not of the field's type. A layout change that drops or
   * retypes one of these views therefore fails at bind time, not later with a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.banner_ad_container, "field 'bannerContainer'");
    target.bannerContainer = finder.castView(view, R.id.banner_ad_container, "field 'bannerContainer'");
    view = finder.findRequiredView(source, R.id.data_used_progress_bar, "field 'dataUsedProgressBar'");
    target.dataUsedProgressBar = finder.castView(view, R.id.data_used_progress_bar, "field 'dataUsedProgressBar'");
    view = finder.findRequiredView(source, R.id.data_used_progress_bar_text, "field 'dataUsedProgressText'");
    target.dataUsedProgressText = finder.castView(view, R.id.data_used_progress_bar_text, "field 'dataUsedProgressText'");
    view = finder.findRequiredView(source, R.id.tutorial_card, "field 'tutorialCard'");
    target.tutorialCard = finder.castView(view, R.id.tutorial_card, "field 'tutorialCard'");
    view = finder.findRequiredView(source, R.id.arrowcard_text, "field 'tutorialCardText'");
    target.tutorialCardText = finder.castView(view, R.id.arrowcard_text, "field 'tutorialCardText'");
    view = finder.findRequiredView(source, R.id.data_progress_overlay, "field 'dataProgressOverlay'");
    // dataProgressOverlay is declared as a plain View, so it needs no cast.
    target.dataProgressOverlay = view;
    view = finder.findRequiredView(source, R.id.view_flipper, "field 'viewFlipper'");
    target.viewFlipper = finder.castView(view, R.id.view_flipper, "field 'viewFlipper'");
    view = finder.findRequiredView(source, R.id.find_action_view, "field 'customToolbar'");
    target.customToolbar = finder.castView(view, R.id.find_action_view, "field 'customToolbar'");
    view = finder.findRequiredView(source, R.id.find_text, "field 'findView'");
    target.findView = finder.castView(view, R.id.find_text, "field 'findView'");
    // This one view backs both a field and a click method, so the lookup error text names both.
    view = finder.findRequiredView(source, R.id.ewallet_button, "field 'walletButton' and method 'openEWallet'");
    target.walletButton = finder.castView(view, R.id.ewallet_button, "field 'walletButton'");
    // DebouncingOnClickListener ignores further clicks until its re-enable has run on the main
    // thread, so a fast double tap calls openEWallet once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openEWallet(v);
      }
    });
    view = finder.findRequiredView(source, R.id.wallet_notif, "field 'walletNotif'");
    target.walletNotif = finder.castView(view, R.id.wallet_notif, "field 'walletNotif'");
    // The find buttons are bound only for their click methods. No field holds them, and the
    // activity reaches them through customToolbar instead.
    view = finder.findRequiredView(source, R.id.find_next, "method 'findNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.findNext(v);
      }
    });
    view = finder.findRequiredView(source, R.id.find_previous, "method 'findPrevious'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.findPrevious(v);
      }
    });
    view = finder.findRequiredView(source, R.id.find_cancel, "method 'findCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.findCancel(v);
      }
    });
  }

  /**
   * Nulls every field that bind assigned so the target stops holding the views. The views keep
   * their click listeners, which still refer to the target.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.bannerContainer = null;
    target.dataUsedProgressBar = null;
    target.dataUsedProgressText = null;
    target.tutorialCard = null;
    target.tutorialCardText = null;
    target.dataProgressOverlay = null;
    target.viewFlipper = null;
    target.customToolbar = null;
    target.findView = null;
    target.walletButton = null;
    target.walletNotif = null;
  }
}
