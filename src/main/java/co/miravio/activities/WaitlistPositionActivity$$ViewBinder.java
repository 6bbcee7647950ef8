/*
 * Looks up each of the six views that WaitlistPositionActivity reads by resource id and stores it
 * in the matching package-visible field, so the activity can use them once ButterKnife.bind has
 * run. The unbind method clears the same six fields, letting the views be released.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.miravio.R;

public class WaitlistPositionActivity$$ViewBinder<T extends co.miravio.activities.WaitlistPositionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports an error rather than returning null when the id is absent from the
    // layout; the quoted text names the field in that message, and castView then converts the
    // found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.num_ahead, "field 'numAheadView'");
    target.numAheadView = finder.castView(view, R.id.num_ahead, "field 'numAheadView'");
    view = finder.findRequiredView(source, R.id.num_behind, "field 'numBehindView'");
    target.numBehindView = finder.castView(view, R.id.num_behind, "field 'numBehindView'");
    view = finder.findRequiredView(source, R.id.people_ahead_of_you, "field 'peopleAheadOfYou'");
    target.peopleAheadOfYou = finder.castView(view, R.id.people_ahead_of_you, "field 'peopleAheadOfYou'");
    view = finder.findRequiredView(source, R.id.people_behind_you, "field 'peopleBehindYou'");
    target.peopleBehindYou = finder.castView(view, R.id.people_behind_you, "field 'peopleBehindYou'");
    view = finder.findRequiredView(source, R.id.status_info_icon, "field 'infoIcon'");
    target.infoIcon = finder.castView(view, R.id.status_info_icon, "field 'infoIcon'");
    view = finder.findRequiredView(source, R.id.spinner, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.spinner, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.numAheadView = null;
    target.numBehindView = null;
    target.peopleAheadOfYou = null;
    target.peopleBehindYou = null;
    target.infoIcon = null;
    target.progressBar = null;
  }
}
