/*
 * Fills in and positions the ArrowCardView that guides the user through a three-step tutorial on
 * the demo lock screen. Each step method sets the card's text, which arrow shows and where,
 * whether the action button is visible, and the card's RelativeLayout margins. Step two picks its
 * message from the USE_CARD_BUTTON_ADS preference or, when that is off, from the interaction
 * variant given by InteractionExperimentHelper. Step three removes the bottom-alignment rules that
 * step two may add and places the card using the screen height, so the steps rely on being applied
 * in order to the same card.
 */
package com.ralvonix.lockscreen.sdk.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.ralvonix.lockscreen.sdk.DemoLockScreenActivity;
import com.ralvonix.lockscreen.sdk.R;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;
import com.ralvonix.lockscreen.sdk.views.ArrowCardView;

public class TutorialHelper {

    private static String TAG = TutorialHelper.class.getSimpleName();

    /**
     * Used to conditionally add the tutorial exp
     *
     * @return boolean is in the experiment
     */
    public static boolean isInExperiment(Context ctx) {
        // Any stored variant above 0 counts as enrolled. A missing value defaults to 0, which
        // means not enrolled.
        return (SharedPrefs.getInt(ctx, "EXPERIMENT_TUTORIAL_VARIANT", 0) > 0);
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics and truncates toward
     * zero. At density 2.0, 64 dp gives 128 px.
     */
    private static int dpToPx(Context ctx, float dp) {
        Resources r = ctx.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static void setStepOneText(DemoLockScreenActivity ctx, ArrowCardView tv) {

        tv.setText(ctx.getString(R.string.see_data_usage));
        tv.setSubtext(null);
        tv.setBottomArrowVisible(false);
        tv.setTopArrowVisible(true);
        tv.setTopArrowGravity(Gravity.CENTER_HORIZONTAL);
        tv.setButtonVisible(true);

        // Edits the card's existing layout params in place, so the card must sit inside a
        // RelativeLayout. The 64 dp top margin sets the card's distance from its parent's top
        // edge.
        RelativeLayout.LayoutParams lps = ((RelativeLayout.LayoutParams) tv.getLayoutParams());
        lps.setMargins(
                ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                dpToPx(ctx, 64),
                ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding)
        );

    }

    public static void setStepTwoText(DemoLockScreenActivity ctx, ArrowCardView tv) {

        tv.setButtonVisible(false);
        RelativeLayout.LayoutParams lps = ((RelativeLayout.LayoutParams) tv.getLayoutParams());
        // Default placement is 196 dp from the top. The button-ads branch and variant 1 overwrite
        // it, while variants 2 to 4 keep it. For any other variant, only the button and the
        // margins change, and the text stays as the previous step left it.
        lps.setMargins(
                ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                dpToPx(ctx, 196),
                ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding)
        );



        if (SharedPrefs.getBoolean(ctx, "USE_CARD_BUTTON_ADS", false)) {

            tv.setText(ctx.getString(R.string.tap_button_ad) + " " + ctx.getString(R.string.only_a_test));
            tv.setSubtext(null);
            tv.setBottomArrowVisible(false);
            tv.setTopArrowVisible(true);
            tv.setTopArrowGravity(Gravity.CENTER_HORIZONTAL);
            tv.setGravity(Gravity.BOTTOM);

            // These rules stay on the shared layout params after this step, and setStepThreeText
            // removes them again.
            lps.addRule(RelativeLayout.ALIGN_BASELINE);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // With the card aligned to the parent's bottom, equal padding margins on all sides
            // keep it just off the edges.
            lps.setMargins(
                    ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                    ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                    ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                    ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding)
            );

        } else {

            final int variant = InteractionExperimentHelper.getInteractionVariant(ctx);
            switch (variant) {
                case 1:
                    tv.setText(ctx.getString(R.string.tap_here_ad) + " " + ctx.getString(R.string.normally_open_browser));
                    tv.setSubtext(null);
                    tv.setBottomArrowVisible(false);
                    tv.setTopArrowVisible(true);
                    tv.setTopArrowGravity(Gravity.RIGHT);
                    // Variant 1 uses a 172 dp top margin in place of the 196 dp default.
                    lps = ((RelativeLayout.LayoutParams) tv.getLayoutParams());
                    lps.setMargins(
                            ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                            dpToPx(ctx, 172),
                            ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                            ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding)
                    );
                    break;
                case 2:
                    tv.setText(ctx.getString(R.string.double_tap_ad) + " " + ctx.getString(R.string.normally_open_browser));
                    tv.setSubtext(null);
                    tv.setBottomArrowVisible(true);
                    tv.setTopArrowVisible(false);
                    tv.setBottomArrowGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                // Variants 3 and 4 share the same press-and-hold text and centred bottom arrow.
                case 3:
                case 4:
                    tv.setText(ctx.getString(R.string.press_and_hold_ad) + " " + ctx.getString(R.string.only_a_test));
                    tv.setSubtext(null);
                    tv.setBottomArrowVisible(true);
                    tv.setTopArrowVisible(false);
                    tv.setBottomArrowGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }


    public static void setStepThreeText(DemoLockScreenActivity ctx, ArrowCardView tv) {

        tv.setText(ctx.getString(R.string.great_swipe_to_unlock));
        tv.setSubtext(null);
        tv.setBottomArrowVisible(true);
        tv.setTopArrowVisible(false);
        tv.setBottomArrowGravity(Gravity.CENTER_HORIZONTAL);
        tv.setButtonVisible(false);

        Display display = ctx.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display size is in pixels, the same unit the margins below use.
        display.getSize(size);
        int height = size.y;
        Log.e(TAG, "Window height: " + height);

        RelativeLayout.LayoutParams lps;
        // removeRule exists only from API 17. Older versions instead replace the params with new
        // MATCH_PARENT by WRAP_CONTENT ones, which also clears any rule that step two added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lps = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            lps.removeRule(RelativeLayout.ALIGN_BASELINE);
            lps.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else { // < JELLY_BEAN_MR1
            lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lps);
        }


        // Pushes the card down so that its bottom sits at the display height. For example, a 1920
        // px display and a 300 px card give a 1620 px top margin. getHeight reads the card's last
        // laid-out height, which is 0 if the card has not been measured.
        int marginTop = height - tv.getHeight();
        Log.e(TAG, "Window height: " + height);

        lps.setMargins(
                ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                marginTop,
                ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding),
                ctx.getResources().getDimensionPixelSize(R.dimen.arrow_card_padding)
        );

    }
}
