/*
 * Binds the view fields of SelectAircomPlanTypeDialog for ButterKnife: bind looks up each view by
 * ID in the inflated layout and assigns it to the matching field, and unbind clears those fields
 * again. SelectAircomPlanTypeDialog calls ButterKnife.bind in onCreateDialog, and ButterKnife
 * locates this class by the target's class name.
 */
package co.miravio.dialogs;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.miravio.R;

/**
 * The type bound lets the same binder fill a subclass of the dialog.
 */
public class SelectAircomPlanTypeDialog$$ViewBinder<T extends SelectAircomPlanTypeDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the ID is not found in the layout, and the quoted field name is
    // used in that error message.
    view = finder.findRequiredView(source, R.id.plan_radio_group, "field 'radioGroup'");
    // castView casts the found view to the field's declared type; a view of another type causes an
    // error naming the field.
    target.radioGroup = finder.castView(view, R.id.plan_radio_group, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.talktime, "field 'talktime'");
    target.talktime = finder.castView(view, R.id.talktime, "field 'talktime'");
    view = finder.findRequiredView(source, R.id.two_g, "field 'twog'");
    target.twog = finder.castView(view, R.id.two_g, "field 'twog'");
    view = finder.findRequiredView(source, R.id.three_g, "field 'threeg'");
    target.threeg = finder.castView(view, R.id.three_g, "field 'threeg'");
    view = finder.findRequiredView(source, R.id.talktime_desc, "field 'talktimeDesc'");
    target.talktimeDesc = finder.castView(view, R.id.talktime_desc, "field 'talktimeDesc'");
    view = finder.findRequiredView(source, R.id.two_g_desc, "field 'twogDesc'");
    target.twogDesc = finder.castView(view, R.id.two_g_desc, "field 'twogDesc'");
    view = finder.findRequiredView(source, R.id.three_g_desc, "field 'threeDesc'");
    target.threeDesc = finder.castView(view, R.id.three_g_desc, "field 'threeDesc'");
  }

  /**
   * Setting every bound field to null stops the dialog from holding on to views after unbinding.
   */
  @Override public void unbind(T target) {
    target.radioGroup = null;
    target.talktime = null;
    target.twog = null;
    target.threeg = null;
    target.talktimeDesc = null;
    target.twogDesc = null;
    target.threeDesc = null;
  }
}
