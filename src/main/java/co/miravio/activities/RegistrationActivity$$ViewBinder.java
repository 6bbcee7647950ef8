/*
 * Butter Knife binder for RegistrationActivity. bind finds the required phone_number_entry view,
 * casts it and stores it in phoneNumberView, failing if the layout lacks it; unbind clears the
 * field.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import co.miravio.R;

// Generated code from Butter Knife. Do not modify!
public class RegistrationActivity$$ViewBinder<T extends RegistrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phone_number_entry, "field 'phoneNumberView'");
    target.phoneNumberView = finder.castView(view, R.id.phone_number_entry, "field 'phoneNumberView'");
  }

  @Override public void unbind(T target) {
    target.phoneNumberView = null;
  }
}
