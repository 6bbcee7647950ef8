/*
 * Forwards a debounced tap on the tutorial call-to-action button to the target's ctaClick, so a
 * subclass override of that method gets the tap.
 */
package co.miravio.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CtaClickListener extends DebouncingOnClickListener {

    final TutorialBaseActivity$$ViewBinder binder;
    final TutorialBaseActivity target;

    CtaClickListener(TutorialBaseActivity$$ViewBinder tutorialBaseActivity$$ViewBinder, TutorialBaseActivity tutorialBaseActivity) {
        binder = tutorialBaseActivity$$ViewBinder;
        target = tutorialBaseActivity;
    }

    @Override
    public void doClick(View view) {
        // DebouncingOnClickListener calls doClick only for taps that pass its debounce check.
        target.ctaClick(view);
    }
}
