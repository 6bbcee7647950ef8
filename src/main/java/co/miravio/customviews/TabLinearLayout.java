/*
 * A LinearLayout that blocks touches from reaching its children until enableInteraction is called.
 */
package co.miravio.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TabLinearLayout extends LinearLayout {

    private boolean interactionEnabled = false;

    public TabLinearLayout(Context context) {
        super(context);
    }

    public TabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While interaction is disabled, which is the starting state, this returns true without
        // calling super, so the layout consumes every touch. onInterceptTouchEvent also returns
        // true, which keeps all events away from the children.
        return !interactionEnabled || super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !interactionEnabled || super.onInterceptTouchEvent(ev);
    }

    public void disableInteraction() {
        interactionEnabled = false;
    }

    public void enableInteraction() {
        interactionEnabled = true;
    }
}
