/*
 * Binds the five navigation buttons of the overflow menu's header row onto a NavViewHolder and
 * clears them again. bind looks up each button by id under the given root, casts it to the field's
 * type and stores it; unbind nulls the same five fields. No listeners are set here; the activity
 * attaches them afterwards.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import co.miravio.R;

public class BaseTabActivity$NavViewHolder$$ViewBinder<T extends co.miravio.activities.BaseTabActivity.NavViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup throws if the header layout lacks the id or holds another view type, so all five
   * fields are set once bind returns.
   */
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nav_bar_back, "field 'backButton'");
    target.backButton = finder.castView(view, R.id.nav_bar_back, "field 'backButton'");
    view = finder.findRequiredView(source, R.id.nav_bar_forward, "field 'forwardButton'");
    target.forwardButton = finder.castView(view, R.id.nav_bar_forward, "field 'forwardButton'");
    view = finder.findRequiredView(source, R.id.nav_bar_home, "field 'homeButton'");
    target.homeButton = finder.castView(view, R.id.nav_bar_home, "field 'homeButton'");
    view = finder.findRequiredView(source, R.id.nav_bar_refresh, "field 'refreshButton'");
    target.refreshButton = finder.castView(view, R.id.nav_bar_refresh, "field 'refreshButton'");
    view = finder.findRequiredView(source, R.id.nav_bar_exit, "field 'exitButton'");
    target.exitButton = finder.castView(view, R.id.nav_bar_exit, "field 'exitButton'");
  }

  @Override
  public void unbind(T target) {
    target.backButton = null;
    target.forwardButton = null;
    target.homeButton = null;
    target.refreshButton = null;
    target.exitButton = null;
  }
}
