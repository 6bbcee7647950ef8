/*
 * Binds the two text views of the edit bookmark screen to their fields on the target by id, with
 * the quoted field names labelling the failure if either view is missing; unbind sets both fields
 * back to null.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.miravio.R;

public class EditBookmarkActivity$$ViewBinder<T extends EditBookmarkActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.new_title, "field 'titleHolder'");
    target.titleHolder = finder.castView(view, R.id.new_title, "field 'titleHolder'");
    view = finder.findRequiredView(source, R.id.new_url, "field 'urlHolder'");
    target.urlHolder = finder.castView(view, R.id.new_url, "field 'urlHolder'");
  }
  @Override public void unbind(T target) {

    target.titleHolder = null;
    target.urlHolder = null;
  }
}
