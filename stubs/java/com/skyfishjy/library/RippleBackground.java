/*
 * Stand-in for com.skyfishjy.library.RippleBackground, a ripple animation view library that no
 * registry serves. A layout inflates it, so it is a real view: while started it draws a circle
 * that grows from its centre to its edge and fades, over and over, behind its children.
 */
package com.skyfishjy.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleBackground extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    /**
     * Here the attributes reach only RelativeLayout; the library reads its ripple colour, count
     * and duration from them.
     */
    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startRippleAnimation() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopRippleAnimation() {
        animator.cancel();
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0f) {
            paint.setAlpha((int) (255 * (1f - progress)));
            float radius = progress * Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
