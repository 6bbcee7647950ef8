/*
 * Forwards vertical drag gestures to a nested scrolling parent. onTouchEvent starts a nested
 * scroll on down, hands moves to NestedWebViewHelper and stops the scroll on up or cancel. The
 * helper works through public accessors for lastY, the offset and consumed arrays and
 * nestedOffsetY, all kept here between events, and it can reach WebView's own touch handling
 * through callSuperOnTouch. Each copied event is shifted by nestedOffsetY, which resets on every
 * down. The NestedScrollingChild methods all delegate to a NestedScrollingChildHelper.
 */
package co.miravio.customviews;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import co.miravio.helpers.NestedWebViewHelper;
import co.miravio.utilities.NetworkHelper;
import co.miravio.utilities.PreferencesManager;

/**
 * A WebView that takes part in nested scrolling, so a CoordinatorLayout can hide and show the app
 * bar while the page scrolls. NestedWebViewHelper does the work for each move event.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {
    private int lastY;
    /**
     * Reused for every event rather than allocated per move, and read through the getters below.
     */
    private final int[] mScrollOffset = new int[2];
    private final int[] mScrollConsumed = new int[2];
    private int nestedOffsetY;
    /**
     * Null until init runs; the nested-scrolling overrides that can be reached before then check
     * for it.
     */
    private NestedScrollingChildHelper childHelper;

    public NestedWebView(Context context) {
        super(context);
        init();
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Works on a copy so the offset shift does not change the caller's event; the copy is
        // recycled before returning.
        MotionEvent event = MotionEvent.obtain(ev);
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with no accumulated offset; it is reset before the shift below,
            // so the down event is left unmoved.
            nestedOffsetY = 0;
        }
        event.offsetLocation(0, nestedOffsetY);

        boolean returnValue;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                returnValue = NestedWebViewHelper.handleActionMove(this, event);
                break;
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(event);
                // Remembers where the gesture started, for the moves that follow.
                lastY = (int) event.getY();
                // Looks for a parent that accepts vertical nested scrolling for this gesture.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            default:
                // Up and cancel end the nested scroll.
                returnValue = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        // Recycled on every path, including after the helper has used the copy.
        event.recycle();
        return returnValue;
    }

    /**
     * Text-only browsing (no images) applies on a non-wifi connection when the user chose it.
     */
    public void setTextOnlyMode(Context context) {
        // Text-only applies only when the preference is on and the device is not on wifi. With the
        // preference on, mobile data blocks images, while wifi still loads them.
        boolean textOnly = PreferencesManager.getTextOnly(context) && !NetworkHelper.isConnectedToWifi(context);
        getSettings().setLoadsImagesAutomatically(!textOnly);
        getSettings().setBlockNetworkImage(textOnly);
    }

    /**
     * Reaches WebView's own touch handling and bypasses the nested logic above.
     */
    public boolean callSuperOnTouch(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public int getLastY() {
        return lastY;
    }

    public void setLastY(int lastY) {
        this.lastY = lastY;
    }

    public int[] getmScrollOffset() {
        return mScrollOffset;
    }

    public int[] getmScrollConsumed() {
        return mScrollConsumed;
    }

    public int getNestedOffsetY() {
        return nestedOffsetY;
    }

    public void setNestedOffsetY(int nestedOffsetY) {
        this.nestedOffsetY = nestedOffsetY;
    }

    // NestedScrollingChild

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Called from the WebView constructor chain before init() on some versions.
        if (childHelper != null) {
            childHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        // Reports false, rather than failing, when asked before init.
        return childHelper != null && childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
