/*
 * Looks up the name and birthday fields, the gender spinner and the interests FlowLayout by id,
 * and casts each one into the matching field of the activity. Every lookup is required, so a
 * layout that lacks one of these ids fails at bind time with the quoted field name in the message.
 * unbind clears all four fields to null.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.customviews.FlowLayout;

import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

public class EnterDemoDataActivity$$ViewBinder<T extends EnterDemoDataActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.name_entry, "field 'nameEntry'");
    target.nameEntry = finder.castView(view, R.id.name_entry, "field 'nameEntry'");
    view = finder.findRequiredView(source, R.id.birthday_entry, "field 'birthdayEntry'");
    target.birthdayEntry = finder.castView(view, R.id.birthday_entry, "field 'birthdayEntry'");
    view = finder.findRequiredView(source, R.id.demo_gender_spinner, "field 'demoGenderSpinner'");
    target.demoGenderSpinner = finder.castView(view, R.id.demo_gender_spinner, "field 'demoGenderSpinner'");
    view = finder.findRequiredView(source, R.id.user_interests, "field 'userInterestsLayout'");
    target.userInterestsLayout = finder.castView(view, R.id.user_interests, "field 'userInterestsLayout'");
  }
  @Override public void unbind(T target) {

    target.nameEntry = null;
    target.birthdayEntry = null;
    target.demoGenderSpinner = null;
    target.userInterestsLayout = null;
  }
}
