/*
 * Fills the eight view fields of DirectNetworkInterstitialActivity from its layout. bind looks up
 * each id as a required view and casts it to the field's type, failing with the quoted field name
 * if one is absent. No click listeners are attached here, because the activity registers itself on
 * the install and close buttons. unbind sets all eight fields back to null so the views are not
 * held after unbinding.
 */
package co.miravio.activities;

import android.view.View;

import butterknife.ButterKnife;

import co.miravio.R;

public class DirectNetworkInterstitialActivity$$ViewBinder<T extends DirectNetworkInterstitialActivity> implements ButterKnife.ViewBinder<T> {


  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView converts the found View to the declared field type, here ImageView, so a layout
    // whose view has another type fails at this point.
    view = finder.findRequiredView(source, R.id.direct_interstitial_background, "field 'background'");
    target.background = finder.castView(view, R.id.direct_interstitial_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.direct_interstitial_install, "field 'installButton'");
    target.installButton = finder.castView(view, R.id.direct_interstitial_install, "field 'installButton'");
    view = finder.findRequiredView(source, R.id.direct_interstitial_close, "field 'closeButton'");
    target.closeButton = finder.castView(view, R.id.direct_interstitial_close, "field 'closeButton'");
    view = finder.findRequiredView(source, R.id.direct_interstitial_hero, "field 'appHero'");
    target.appHero = finder.castView(view, R.id.direct_interstitial_hero, "field 'appHero'");
    view = finder.findRequiredView(source, R.id.direct_interstitial_icon, "field 'appIcon'");
    target.appIcon = finder.castView(view, R.id.direct_interstitial_icon, "field 'appIcon'");
    view = finder.findRequiredView(source, R.id.direct_interstitial_name, "field 'appName'");
    target.appName = finder.castView(view, R.id.direct_interstitial_name, "field 'appName'");
    view = finder.findRequiredView(source, R.id.direct_interstitial_desc, "field 'appDesc'");
    target.appDesc = finder.castView(view, R.id.direct_interstitial_desc, "field 'appDesc'");
    view = finder.findRequiredView(source, R.id.direct_interstitial_playstore_rating_bar, "field 'appRating'");
    target.appRating = finder.castView(view, R.id.direct_interstitial_playstore_rating_bar, "field 'appRating'");
  }

  @Override public void unbind(T target) {
    target.background = null;
    target.installButton = null;
    target.closeButton = null;
    target.appHero = null;
    target.appIcon = null;
    target.appName = null;
    target.appDesc = null;
    target.appRating = null;
  }
}
