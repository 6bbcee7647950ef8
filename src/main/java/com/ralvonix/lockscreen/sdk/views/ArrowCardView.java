/*
 * Card view with optional arrows above and below, a main text, an optional subtext and an OK
 * button. Every constructor inflates the layout and looks up the children, so the setters can be
 * used right after construction. fadeIn shows the card and raises it above its siblings. fadeOut
 * sets it to GONE when the animation ends. By default the OK button calls fadeOut, until
 * setButtonOnClickListener replaces that handler.
 */
package com.ralvonix.lockscreen.sdk.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvonix.lockscreen.sdk.R;
import com.ralvonix.lockscreen.sdk.utils.Strings;

public class ArrowCardView extends RelativeLayout {

    private ImageView topArrow;
    private ImageView bottomArrow;
    private Button okButton;
    private TextView cardText;
    private TextView cardSubtext;

    public ArrowCardView(Context context) {
        super(context);
        init(context);
    }

    public ArrowCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArrowCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The order matters: inflation creates the children, findViews fills the fields, and
     * setUpOkButton needs okButton to be set already.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_arrow_card, this);
        findViews();
        setUpOkButton();
    }

    private void setUpOkButton() {
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOut();
            }
        });
    }

    private void findViews() {
        topArrow = (ImageView) findViewById(R.id.arrow_card_arrow_top);
        bottomArrow = (ImageView) findViewById(R.id.arrow_card_arrow_bottom);
        okButton = (Button) findViewById(R.id.arrow_card_button);
        cardText = (TextView) findViewById(R.id.arrow_card_text);
        cardSubtext = (TextView) findViewById(R.id.arrow_card_subtext);
    }

    /**
     * The cast requires the arrow's parent to be a LinearLayout, otherwise ClassCastException is
     * thrown. The gravity is changed in place and no layout is requested, so it shows at the next
     * layout pass.
     */
    public void setTopArrowGravity(int gravity) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topArrow.getLayoutParams();
        layoutParams.gravity = gravity;
    }

    public void setBottomArrowGravity(int gravity) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomArrow.getLayoutParams();
        layoutParams.gravity = gravity;
    }

    /**
     * GONE instead of INVISIBLE, so a hidden arrow takes no space in the layout.
     */
    public void setTopArrowVisible(boolean visible) {
        topArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomArrowVisible(boolean visible) {
        bottomArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(String textString) {
        cardText.setText(textString);
    }

    /**
     * Blank means null or only whitespace. For example, "  " hides the subtext view, and the text
     * is still set on it.
     */
    public void setSubtext(String subText) {
        if (Strings.isBlank(subText)) {
            cardSubtext.setVisibility(View.GONE);
        } else {
            cardSubtext.setVisibility(View.VISIBLE);
        }
        cardSubtext.setText(subText);
    }

    public void fadeIn() {
        fadeIn(null);
    }


    /**
     * A given listener is attached directly, so it gets the fade-in callbacks as they are.
     */
    public void fadeIn(Animation.AnimationListener listener) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        if (listener != null) {
            fadeInAnimation.setAnimationListener(listener);
        }

        // The view is made visible before the animation starts, because a GONE view does not draw
        // it.
        setVisibility(View.VISIBLE);
        startAnimation(fadeInAnimation);

        // setElevation exists only from API 21. bringToFront still reorders the view within its
        // parent on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(32f);
        }
        bringToFront();

    }

    public void fadeOut() {
        fadeOut(null);
    }

    /**
     * Replaces only the top padding, in pixels, and keeps the other three.
     */
    public void setTopTextPaddingTop(int padding) {
        cardText.setPadding(cardText.getPaddingLeft(),
                padding,
                cardText.getPaddingRight(),
                cardText.getPaddingBottom());
    }

    /**
     * Wraps the caller's listener so the view always becomes GONE at the end, before the caller's
     * onAnimationEnd runs. With a null listener only the GONE step happens.
     */
    public void fadeOut(final Animation.AnimationListener listener) {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        startAnimation(fadeOutAnimation);
    }

    /**
     * Replaces the fade-out handler set in init. The card then no longer hides on tap unless the
     * new listener does it.
     */
    public void setButtonOnClickListener(View.OnClickListener onClickListener) {
        okButton.setOnClickListener(onClickListener);
    }

    public void setButtonVisible(boolean visible) {
        okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
