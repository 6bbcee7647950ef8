/*
 * Connects a DefaultBrowserStep1 instance to its layout. bind looks up three required views by id,
 * casts each into the matching target field, and routes clicks on the settings button through a
 * debouncing listener to onSettingsClicked. The quoted descriptions name the field or method in
 * the failure message when a required view is absent.
 */
package co.miravio.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.miravio.R;

public class DefaultBrowserStep1$$ViewBinder<T extends DefaultBrowserStep1> implements ButterKnife.ViewBinder<T> {


  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.default_browser_step_1_instructions, "field 'instructionsTextView'");
    target.instructionsTextView = finder.castView(view, R.id.default_browser_step_1_instructions, "field 'instructionsTextView'");
    view = finder.findRequiredView(source, R.id.default_browser_app_icon, "field 'defaultBrowserAppIcon'");
    target.defaultBrowserAppIcon = finder.castView(view, R.id.default_browser_app_icon, "field 'defaultBrowserAppIcon'");
    view = finder.findRequiredView(source, R.id.default_browser_name, "field 'defaultBrowserNameView'");
    target.defaultBrowserNameView = finder.castView(view, R.id.default_browser_name, "field 'defaultBrowserNameView'");
    view = finder.findRequiredView(source, R.id.default_browser_settings_button, "method 'onSettingsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onSettingsClicked(clickedView);
      }
    });
  }

  /**
   * Only the three view fields are cleared; the click listener set in bind stays on the button.
   */
  @Override public void unbind(T target) {
    target.instructionsTextView = null;
    target.defaultBrowserAppIcon = null;
    target.defaultBrowserNameView = null;
  }
}
