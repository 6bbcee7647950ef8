/*
 * Base for first-run tutorial pages that share one layout. Subclasses supply the next page class
 * and two count keys, and set their own texts and images. onCreate binds the views, counts a page
 * view and sets slide-in and fade-out window transitions on Lollipop and up. A tap starts the next
 * page. Reaching BrowserActivity marks the tutorial finished, may enable the lock screen and
 * clears the task. The loading dialog helpers serve subclasses that wait on work before moving on.
 */
package co.miravio.activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.miravio.R;
import co.miravio.helpers.LockScreenHelper;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;

public abstract class TutorialBaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    @Bind(R.id.cta_button)
    Button ctaButton;
    @Bind(R.id.hero_image_view)
    ImageView heroImage;
    @Bind(R.id.title_text)
    TextView titleText;
    @Bind(R.id.description_text)
    TextView descriptionText;
    @Bind(R.id.logo_view)
    ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_tutorial);

        // Fields are usable only after this, so subclasses touch them from onStart on.
        ButterKnife.bind(this);

        // getK3ViewValue runs inside the base onCreate, before the subclass's own setup, so an
        // override must not depend on state set later.
        ApiClient.count(this, R.string.k2_ftue, getK3ViewValue());
        ctaButton.setAllCaps(false);
        setupWindowAnimations();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        // @TargetApi only quiets lint, so the runtime version check still guards these
        // Lollipop-only transition classes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.RIGHT);
            slide.setDuration(getResources().getInteger(R.integer.anim_duration));
            // Excluding the system bar backgrounds keeps them still while the content slides or
            // fades.
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(slide);

            Fade fade = new Fade();
            fade.setDuration(getResources().getInteger(R.integer.anim_duration));
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            fade.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setExitTransition(fade);
        }
    }

    @OnClick(R.id.cta_button)
    public void ctaClick(View v) {

        // Asked once per tap, so a subclass may pick the page from current state.
        Class nextActivity = getNextActivityClass();
        Intent nextIntent = new Intent(this, nextActivity);
        // Only the final step to the browser marks the tutorial finished, turns on the lock screen
        // for variant 1, adds the from_tutorial extra and clears the task. CLEAR_TASK takes effect
        // only together with NEW_TASK, and it keeps Back from returning to tutorial pages.
        if (nextActivity.equals(BrowserActivity.class)) {
            PreferencesManager.setTutorialPagesFinished(this, true);
            if (isInLockScreenExperiment()) LockScreenHelper.enableLockScreen(this, false);
            nextIntent.putExtra("from_tutorial", true);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // On Lollipop and up, ctaButton is shared with the next page by its transition name. Older
        // versions slide instead, and overridePendingTransition must follow startActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(nextIntent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, new Pair<View, String>(ctaButton, ctaButton.getTransitionName())).toBundle());
        } else {
            startActivity(nextIntent);
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
        }

        // The click is counted after the next page starts. This page is not finished here, so it
        // stays on the back stack unless the task was cleared.
        ApiClient.count(this, R.string.k2_ftue, getK3ClickValue());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public abstract int getK3ViewValue();

    public abstract int getK3ClickValue();

    public abstract Class getNextActivityClass();

    public boolean isInLockScreenExperiment() {
        // Only variant 1 of the show_lockscreen experiment counts as being in it.
        Integer variant = ExperimentHelper.getExperimentVariant(this, getString(R.string.show_lockscreen));
        return variant.intValue() == 1;
    }

    public void showLoadingState(String loadingMessage) {
        // A dialog already showing is kept, so a new message passed while it is up is not shown.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", loadingMessage, true);
        }
    }

    public void hideLoadingState() {
        // cancel also dismisses the dialog; the checks make calls safe when none was shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
