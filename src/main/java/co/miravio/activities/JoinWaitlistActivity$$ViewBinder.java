/*
 * Butter Knife view binder for JoinWaitlistActivity. bind looks up six views by id in the source
 * and stores them in the activity's matching fields, cast to the expected widget types; unbind
 * sets those fields back to null. findRequiredView fails when an id is absent, and the quoted
 * field name identifies the field in that error.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import co.miravio.R;

public class JoinWaitlistActivity$$ViewBinder<T extends JoinWaitlistActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found and then cast. The description string names the target field in any error
   * for a missing view or a wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.waitlist_phone_number_entry, "field 'phoneNumberView'");
    target.phoneNumberView = (EditText) finder.castView(view, R.id.waitlist_phone_number_entry, "field 'phoneNumberView'");
    view = finder.findRequiredView(source, R.id.waitlist_email_entry, "field 'emailView'");
    target.emailView = (EditText) finder.castView(view, R.id.waitlist_email_entry, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.join_waitlist_button, "field 'joinWaitlistButton'");
    target.joinWaitlistButton = (Button) finder.castView(view, R.id.join_waitlist_button, "field 'joinWaitlistButton'");
    view = finder.findRequiredView(source, R.id.phone_number_info_icon, "field 'phoneNumberInfo'");
    target.phoneNumberInfo = (ImageView) finder.castView(view, R.id.phone_number_info_icon, "field 'phoneNumberInfo'");
    view = finder.findRequiredView(source, R.id.email_info_icon, "field 'emailInfo'");
    target.emailInfo = (ImageView) finder.castView(view, R.id.email_info_icon, "field 'emailInfo'");
    view = finder.findRequiredView(source, R.id.spinner, "field 'spinner'");
    target.spinner = (ProgressBar) finder.castView(view, R.id.spinner, "field 'spinner'");
  }

  /**
   * Drops every view reference so the activity no longer holds the old views after unbinding.
   */
  @Override public void unbind(T target) {
    target.phoneNumberView = null;
    target.emailView = null;
    target.joinWaitlistButton = null;
    target.phoneNumberInfo = null;
    target.emailInfo = null;
    target.spinner = null;
  }
}
