/*
 * Handles a move event for a NestedWebView. It offers the vertical drag to a nested-scrolling
 * parent first, lets the view handle the event shifted by the parent's movement, then reports the
 * remaining scroll to the parent.
 */
package co.miravio.helpers;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import co.miravio.customviews.NestedWebView;

public class NestedWebViewHelper {

    @SuppressLint("NewApi")
    public static boolean handleActionMove(NestedWebView view, MotionEvent vtev) {

        final int y = (int) vtev.getY();
        // Positive when the finger moves up, since the last y exceeds the new one.
        int deltaY = view.getLastY() - y;
        int [] mScrollOffset = view.getmScrollOffset();
        int [] mScrollConsumed = view.getmScrollConsumed();

        if (view.dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {

            // Whatever the parent consumed is removed, so the view only scrolls the rest.
            deltaY -= mScrollConsumed[1];
            view.setLastY(y - mScrollOffset[1]);
            vtev.offsetLocation(0, -mScrollOffset[1]);
            view.setNestedOffsetY(view.getNestedOffsetY() + mScrollOffset[1]);
        }

        Boolean returnValue = view.callSuperOnTouch(vtev);

        if (view.dispatchNestedScroll(0, mScrollOffset[1], 0, deltaY, mScrollOffset)) {
            vtev.offsetLocation(0, mScrollOffset[1]);
            view.setNestedOffsetY(view.getNestedOffsetY() + mScrollOffset[1]);
            view.setLastY(view.getLastY() - mScrollOffset[1]);
        }

        return returnValue;
    }
}
