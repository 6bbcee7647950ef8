/*
 * Butter Knife binder for RechargeHistoryActivity. bind finds the list and the swipe-refresh
 * layout by id, casts them and stores them in the activity's fields, and unbind nulls both.
 * findRequiredView fails when a view is absent, so both ids must exist in the layout the activity
 * sets.
 */
package co.miravio.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import co.miravio.R;

// Generated code from Butter Knife. Do not modify!
public class RechargeHistoryActivity$$ViewBinder<T extends RechargeHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recharge_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.recharge_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.activity_recharge_history_swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.activity_recharge_history_swipe_refresh, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.swipeRefreshLayout = null;
  }
}
