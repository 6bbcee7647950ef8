/*
 * Wraps a ViewDragHelper so that every gesture drags one fixed child. processTouchEvent passes
 * each event to the wrapped helper, then forces capture of the target on ACTION_DOWN. The caller's
 * Callback receives position and release events from the wrapped helper. After a release begun
 * with settleCapturedViewAt, the caller keeps calling continueSettling until it returns false.
 */
package com.ralvonix.lockscreen.sdk.utils;

import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewDragHelper that always drags one given child of the parent, wherever the touch starts.
 */
public class SpecificViewDragHelper {

    /**
     * Built for the parent; it holds the callback and all drag state, and this class adds only the
     * forced capture.
     */
    private final ViewDragHelper viewDragHelper;
    private final View target;

    private SpecificViewDragHelper(ViewDragHelper viewDragHelper, View target) {
        this.viewDragHelper = viewDragHelper;
        this.target = target;
    }

    /**
     * @param parent      the view whose touches drive the drag
     * @param target      the direct child of parent that is dragged
     * @param sensitivity as for ViewDragHelper.create; 1 is normal
     */
    public static SpecificViewDragHelper create(ViewGroup parent, View target, float sensitivity, Callback callback) {
        return new SpecificViewDragHelper(ViewDragHelper.create(parent, sensitivity, callback), target);
    }

    public void processTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        // On the first touch the target is taken, whatever child lies under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && target != null
                && viewDragHelper.getCapturedView() != target) {
            // The capture runs after the helper has handled the down event. The getCapturedView
            // check skips a second capture when the target was already chosen. Pointer index 0 is
            // the finger that went down first.
            viewDragHelper.captureChildView(target, event.getPointerId(0));
        }
    }

    public boolean continueSettling(boolean deferCallbacks) {
        // Moves the settling view one step and returns true while it still has further to go, so
        // the caller repeats it.
        return viewDragHelper.continueSettling(deferCallbacks);
    }

    /**
     * Only valid from within Callback.onViewReleased.
     */
    public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        return viewDragHelper.settleCapturedViewAt(finalLeft, finalTop);
    }

    public static abstract class Callback extends ViewDragHelper.Callback {
    }
}
