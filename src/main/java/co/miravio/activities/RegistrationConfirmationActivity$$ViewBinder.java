/*
 * Binds the three views of the registration confirmation screen into the activity's
 * package-visible fields, and clears them again. bind looks up each id with findRequiredView,
 * which reports the quoted field name if the view is missing, then casts the view to the field's
 * type. unbind sets all three fields back to null.
 */
package co.miravio.activities;

import android.view.View;

import butterknife.ButterKnife;

import co.miravio.R;

public class RegistrationConfirmationActivity$$ViewBinder<T extends RegistrationConfirmationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.confirmation_code_entry, "field 'codeView'");
    target.codeView = finder.castView(view, R.id.confirmation_code_entry, "field 'codeView'");
    view = finder.findRequiredView(source, R.id.resend_text, "field 'resendView'");
    target.resendView = finder.castView(view, R.id.resend_text, "field 'resendView'");
    view = finder.findRequiredView(source, R.id.confirmation_text, "field 'confirmationText'");
    target.confirmationText = finder.castView(view, R.id.confirmation_text, "field 'confirmationText'");
  }

  @Override public void unbind(final T target) {
    target.codeView = null;
    target.resendView = null;
    target.confirmationText = null;
  }
}
