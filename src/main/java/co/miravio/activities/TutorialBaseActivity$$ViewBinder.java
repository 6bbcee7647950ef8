/*
 * Binds the five shared tutorial views to TutorialBaseActivity fields and wires the call-to-action
 * button to ctaClick through CtaClickListener. unbind nulls all five fields. Every lookup is
 * required, so a layout missing any of these ids makes bind throw.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.miravio.R;

public class TutorialBaseActivity$$ViewBinder<T extends TutorialBaseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The message names both the field and the method because this one view serves both
        // bindings.
        view = finder.findRequiredView(source, R.id.cta_button, "field 'ctaButton' and method 'ctaClick'");
        target.ctaButton = (Button) finder.castView(view, R.id.cta_button, "field 'ctaButton'");
        // The listener holds the target, so a subclass that overrides ctaClick, such as the China
        // one-pager, gets the tap.
        view.setOnClickListener(new CtaClickListener(this, target));
        view = finder.findRequiredView(source, R.id.hero_image_view, "field 'heroImage'");
        target.heroImage = (ImageView) finder.castView(view, R.id.hero_image_view, "field 'heroImage'");
        view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
        target.titleText = (TextView) finder.castView(view, R.id.title_text, "field 'titleText'");
        view = finder.findRequiredView(source, R.id.description_text, "field 'descriptionText'");
        target.descriptionText = (TextView) finder.castView(view, R.id.description_text, "field 'descriptionText'");
        view = finder.findRequiredView(source, R.id.logo_view, "field 'logoView'");
        target.logoView = (ImageView) finder.castView(view, R.id.logo_view, "field 'logoView'");
    }

    @Override
    public void unbind(T target) {
        target.ctaButton = null;
        target.heroImage = null;
        target.titleText = null;
        target.descriptionText = null;
        target.logoView = null;
    }
}
