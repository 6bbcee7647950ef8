/*
 * Binds TopupAdActivity's annotated fields to the views with matching ids and wires the continue
 * button to onContinue; unbind nulls the same fields. Each lookup uses findRequiredView, which
 * fails with the quoted field description when the view is absent.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.miravio.R;

public class TopupAdActivity$$ViewBinder<T extends TopupAdActivity> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.titleText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'titleText'"), R.id.title, "field 'titleText'");
        View view = (View) finder.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinue'");
        target.continueButton = (TextView) finder.castView(view, R.id.continue_button, "field 'continueButton'");
        // DebouncingOnClickListener drops clicks that arrive too close together, so onContinue
        // runs once per burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onContinue();
            }
        });
        target.pleaseWait = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.please_wait, "field 'pleaseWait'"), R.id.please_wait, "field 'pleaseWait'");
        target.adContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.ad_container, "field 'adContainer'"), R.id.ad_container, "field 'adContainer'");
        target.bonusText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.topup_bonus_description, "field 'bonusText'"), R.id.topup_bonus_description, "field 'bonusText'");
    }

    /**
     * Clears each reference set in bind so the views can be released along with the layout.
     */
    public void unbind(T target) {
        target.titleText = null;
        target.continueButton = null;
        target.pleaseWait = null;
        target.adContainer = null;
        target.bonusText = null;
    }
}
