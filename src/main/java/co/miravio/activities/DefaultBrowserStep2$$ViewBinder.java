/*
 * Connects DefaultBrowserStep2 to its layout. bind fetches the required instructions view into
 * instructionsTextView and sends debounced clicks on the setup button to onSetupClicked, while
 * unbind clears only that field and leaves the listener attached.
 */
package co.miravio.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.miravio.R;

public class DefaultBrowserStep2$$ViewBinder<T extends DefaultBrowserStep2> implements ButterKnife.ViewBinder<T> {


  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.default_browser_step_2_instructions, "field 'instructionsTextView'");
    target.instructionsTextView = finder.castView(view, R.id.default_browser_step_2_instructions, "field 'instructionsTextView'");
    view = finder.findRequiredView(source, R.id.default_browser_setup_button, "method 'onSetupClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onSetupClicked(clickedView);
      }
    });
  }

  @Override public void unbind(T target) {
    target.instructionsTextView = null;
  }
}
