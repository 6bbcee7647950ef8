/*
 * ImageView that, once it has a drawable, takes the width offered by its parent and computes the
 * height from a width-to-height ratio, which defaults to 16:9.
 */
package com.ralvonix.lockscreen.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that maintains a fixed aspect ratio with respect to its width.
 *
 */
public class FixedAspectImageView extends ImageView {

    private float targetAspectRatio = 16f/9;

    public FixedAspectImageView(Context context) {
        super(context);
    }

    public FixedAspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedAspectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The new ratio is used at the next measure, since this setter does not request a layout.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable, normal ImageView measuring applies.
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            // Height is the width divided by the ratio, truncated. For example, 1080 at 16/9 gives
            // 607. The height spec is ignored, and the width spec's size is used whatever its
            // mode.
            int measureHeight = (int) (measureWidth / targetAspectRatio);
            setMeasuredDimension(measureWidth, measureHeight);
        }
    }
}
