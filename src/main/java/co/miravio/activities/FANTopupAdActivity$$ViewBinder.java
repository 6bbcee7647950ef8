/*
 * Binds the Facebook top-up screen's ad container after the parent binder has filled the shared
 * top-up fields. On unbind it nulls the container after the parent clears its own fields.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import co.miravio.R;

public class FANTopupAdActivity$$ViewBinder<T extends FANTopupAdActivity> extends TopupAdActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // This lookup is required, so a layout without ad_container makes bind throw.
        view = finder.findRequiredView(source, R.id.ad_container, "field 'adContainer'");
        target.adContainer = (FrameLayout) finder.castView(view, R.id.ad_container, "field 'adContainer'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.adContainer = null;
    }
}
