/*
 * Binds the two ad views of the AdMob top-up screen onto their activity fields, after the parent
 * binder has filled the shared top-up fields, and clears them again on unbind.
 */
package co.miravio.activities;

import android.view.View;

import butterknife.ButterKnife;

import co.miravio.R;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdMobTopupAdActivity$$ViewBinder<T extends AdMobTopupAdActivity> extends TopupAdActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The parent binding runs first. findRequiredView throws when the layout lacks an id, so a
        // missing ad view fails here instead of leaving its field null.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.native_ad_view, "field 'nativeView'");
        target.nativeView = (NativeExpressAdView) finder.castView(view, R.id.native_ad_view, "field 'nativeView'");
        view = finder.findRequiredView(source, R.id.banner_ad_view, "field 'bannerView'");
        target.bannerView = (AdView) finder.castView(view, R.id.banner_ad_view, "field 'bannerView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.nativeView = null;
        target.bannerView = null;
    }
}
