/*
 * Binds the get-started button, the welcome text and the spinner of WelcomeActivity to its fields,
 * and routes button clicks to startRegistration; unbind clears the three fields.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.miravio.R;

public class WelcomeActivity$$ViewBinder<T extends co.miravio.activities.WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.get_started_button, "field 'getStarted' and method 'startRegistration'");
    target.getStarted = finder.castView(view, R.id.get_started_button, "field 'getStarted'");
    // The listener is set on the button's view before the variable is reused for the next lookup;
    // DebouncingOnClickListener drops repeat taps that come too quickly after the first, so a
    // double tap calls startRegistration once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.startRegistration(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.welcome_text, "field 'welcomeText'");
    target.welcomeText = finder.castView(view, R.id.welcome_text, "field 'welcomeText'");
    view = finder.findRequiredView(source, R.id.spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.spinner, "field 'spinner'");
  }

  @Override public void unbind(T target) {
    target.getStarted = null;
    target.welcomeText = null;
    target.spinner = null;
  }
}
