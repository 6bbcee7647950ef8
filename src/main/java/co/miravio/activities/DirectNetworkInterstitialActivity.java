/*
 * Shows a full-screen app-install ad built from a CPIAd passed in the intent extra CPI_AD and
 * images stored in the cache directory. Creating the screen marks the direct interstitial as
 * unavailable in DirectNetwork and logs a view event. The install button passes the ad to
 * CPIListHelper and logs a click while staying open. The close button and Back both log a close
 * event and finish. All three events go through AdEventsManager with the same arguments except the
 * first, which is 1, 2 or 3.
 */
package co.miravio.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.ads.AdStatus;
import co.miravio.ads.networks.DirectNetwork;
import co.miravio.helpers.CPIListHelper;
import co.miravio.managers.AdEventsManager;
import co.miravio.models.ads.CPIAd;
import co.miravio.utilities.StringUtils;

import java.io.File;

public class DirectNetworkInterstitialActivity extends Activity implements View.OnClickListener {
    @Bind(R.id.direct_interstitial_background)
    ImageView background;
    @Bind(R.id.direct_interstitial_install)
    Button installButton;
    @Bind(R.id.direct_interstitial_close)
    ImageButton closeButton;
    @Bind(R.id.direct_interstitial_hero)
    ImageView appHero;
    @Bind(R.id.direct_interstitial_icon)
    ImageView appIcon;
    @Bind(R.id.direct_interstitial_name)
    TextView appName;
    @Bind(R.id.direct_interstitial_desc)
    TextView appDesc;
    @Bind(R.id.direct_interstitial_playstore_rating_bar)
    RatingBar appRating;

    private CPIAd cpiAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature and fullscreen flag are set before setContentView, which Android
        // requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_direct_network_interstitial);
        ButterKnife.bind(this);
        // The ad must be present in the intent, since setupAdView and every event call dereference
        // cpiAd directly.
        cpiAd = (CPIAd) this.getIntent().getSerializableExtra("CPI_AD");
        setupAdView();
        installButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        onView();
    }

    private void setupAdView() {
        // A missing or unreadable image file decodes to null, and the layout's own image is then
        // kept.
        Bitmap background_image = getImageFromCache("direct_interstitial_background_image");
        if (background_image != null) {
            background.setImageBitmap(background_image);
        }

        Bitmap hero_image = getImageFromCache("direct_interstitial_hero_image");
        if (hero_image != null) {
            appHero.setImageBitmap(hero_image);
        }

        Bitmap icon_image = getImageFromCache("direct_interstitial_icon_image");
        if (icon_image != null) {
            appIcon.setImageBitmap(icon_image);
        }

        // Text and rating are only overwritten when present. The rating string must parse as a
        // float, or Float.parseFloat throws NumberFormatException.
        if (!TextUtils.isEmpty(cpiAd.getName())) {
            appName.setText(cpiAd.getName());
        }

        if (!TextUtils.isEmpty(cpiAd.getDescription())) {
            appDesc.setText(cpiAd.getDescription());
        }

        if (!TextUtils.isEmpty(cpiAd.getRating())) {
            appRating.setRating(Float.parseFloat(cpiAd.getRating()));
        }
    }

    /**
     * Builds the path from the cache directory plus the name and a .webp suffix; for example,
     * direct_interstitial_hero_image becomes direct_interstitial_hero_image.webp inside
     * getCacheDir(). A blank name skips the lookup and returns null.
     */
    private Bitmap getImageFromCache(String imageName) {
        Bitmap image = null;
        if (!StringUtils.isBlank(imageName)) {
            File cacheDir = getCacheDir();
            File imageFile = new File(cacheDir, imageName + ".webp");
            image = BitmapFactory.decodeFile(imageFile.getPath());
        }
        return image;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.direct_interstitial_install) {
            onInstallClick();
        } else if (v.getId() == R.id.direct_interstitial_close) {
            onCloseClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass; it goes through onCloseClick so the close event is
        // logged before finishing.
        onCloseClick();
    }

    private void onView() {
        DirectNetwork.getInstance(this).setDirectInterstitialAdStatus(AdStatus.UNAVAILABLE);
        AdEventsManager.getInstance().addEvent(this, 1, 2, 3, 11, cpiAd.getName(), null);
    }

    private void onInstallClick() {
        // Unlike close, install does not finish the activity.
        CPIListHelper.directCPIOnClick(this, cpiAd);
        AdEventsManager.getInstance().addEvent(this, 2,
                2, 3,
                11, cpiAd.getName(), null);
    }

    private void onCloseClick() {
        AdEventsManager.getInstance().addEvent(this, 3,
                2, 3,
                11, cpiAd.getName(), null);
        finish();
    }
}
