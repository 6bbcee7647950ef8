/*
 * Reads an experiment variant from SharedPrefs and attaches the matching touch handler to the
 * given view: a long press that zooms, a long press that draws a circle, a double tap that
 * unlocks, or none. The card button ads preference overrides the variant, so no gesture is
 * attached. The handlers forward touches to LockScreenUIHelper, which does the drawing, zooming
 * and unlocking.
 */
package com.ralvonix.lockscreen.sdk.helpers;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

/**
 * Manages the A/B test experiment that determines what gesture(s) unlock the device.
 */
public class InteractionExperimentHelper {

    /**
     * Variant values are stored under INTERACTION_EXPERIMENT_VARIANT. The value 0 means the
     * experiment is off, and SINGLE_TAP_BUTTON attaches no touch handler.
     */
    public static final int SINGLE_TAP_BUTTON = 1;
    public static final int DOUBLE_TAP = 2;
    public static final int LONG_PRESS_CIRCLE = 3;
    public static final int LONG_PRESS_ZOOM = 4;

    static final String TAG = InteractionExperimentHelper.class.getSimpleName();

    public static int getInteractionVariant(Context context) {
        // Returns 0 when the key has never been written.
        return SharedPrefs.getInstance(context).getInt("INTERACTION_EXPERIMENT_VARIANT", 0);
    }

    public static boolean lockDragAlwaysUnlocks(Context context) {
        // For example, variant 1 with card ads off still returns true, because 1 > 0.
        return SharedPrefs.getBoolean(context, "USE_CARD_BUTTON_ADS", false) ||
                getInteractionVariant(context) > 0; // >0 means experiment is on
    }

    public static void setUpInteractionPattern(final LockScreenUIHelper lockScreenUIHelper, Context context,
                                               View relativeLayout) {

        /* No gesture is set up when card button ads are used */
        if (SharedPrefs.getBoolean(context, "USE_CARD_BUTTON_ADS", false)) {
            return;
        }

        int variant = getInteractionVariant(context);
        // Values outside 1 to 4, such as 0, 5 or negatives, reach the default branch and attach
        // nothing.
        switch (variant) {
            case LONG_PRESS_ZOOM:
                setLongPressZoomInteraction(lockScreenUIHelper, context, relativeLayout);
                break;
            case LONG_PRESS_CIRCLE:
                setLongPressCircleInteraction(lockScreenUIHelper, context, relativeLayout);
                break;
            case DOUBLE_TAP:
                setDoubleTapInteraction(lockScreenUIHelper, context, relativeLayout);
                break;
            case SINGLE_TAP_BUTTON:
            default: // no interaction setup
                break;
        }
    }

    private static void setDoubleTapInteraction(final LockScreenUIHelper lockScreenUIHelper, Context context,
                                                View relativeLayout) {
        DoubleTapGestureListener doubleTapGestureListener = new DoubleTapGestureListener(lockScreenUIHelper);
        // The same listener object gets the basic gesture callbacks through the constructor and
        // the double-tap callbacks through setOnDoubleTapListener.
        final GestureDetectorCompat mDetector = new GestureDetectorCompat(context, doubleTapGestureListener);
        mDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) doubleTapGestureListener);
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(TAG, event.toString());
                // Because onDown returns true, the detector reports the down as handled, so the
                // view keeps receiving the rest of the gesture.
                return mDetector.onTouchEvent(event);
            }
        });
    }

    private static void setLongPressCircleInteraction(final LockScreenUIHelper lockScreenUIHelper,
                                                      Context context, View relativeLayout) {
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean used;

                // Every non-null event is reported as handled, so the view stays the touch target
                // and the later UP or CANCEL reaches stopEngagementCircle. CANCEL is included so
                // that an interrupted press also ends the circle.
                if (event == null) {
                    used = false;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Raw coordinates are screen-relative, unlike the view-relative getX/getY used
                    // for the ripple in onSingleTapUp.
                    lockScreenUIHelper.startEngagementCircle(event.getRawX(), event.getRawY());
                    used = true;
                } else if (MotionEvent.ACTION_UP == event.getAction() ||
                        MotionEvent.ACTION_CANCEL == event.getAction()) {
                    lockScreenUIHelper.stopEngagementCircle();
                    used = true;
                } else {
                    used = true;
                }
                return used;
            }
        });
    }

    private static void setLongPressZoomInteraction(final LockScreenUIHelper lockScreenUIHelper,
                                                    Context context, View relativeLayout) {
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean used = false;
                if (event == null) {
                    used = false;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The touched view itself is passed, and the same view is passed back on
                    // release.
                    lockScreenUIHelper.startEngagementZoom(v);
                    used = true;
                } else if (MotionEvent.ACTION_UP == event.getAction() ||
                        MotionEvent.ACTION_CANCEL == event.getAction()) {
                    lockScreenUIHelper.stopEngagementZoom(v);
                    used = true;
                } else {
                    used = true;
                }
                return used;
            }
        });
    }

    /**
     * Gives single taps a short ripple as feedback and unlocks on a double tap, but only once real
     * content has loaded.
     */
    private static class DoubleTapGestureListener implements GestureDetector.OnDoubleTapListener,
            GestureDetector.OnGestureListener {

        private LockScreenUIHelper lockScreenUIHelper;

        public DoubleTapGestureListener(LockScreenUIHelper lockScreenUIHelper) {
            this.lockScreenUIHelper = lockScreenUIHelper;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.e(TAG, "onDown");
            // Returning true here is needed for GestureDetector to go on and report taps and
            // double taps.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.e(TAG, "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            Log.e(TAG, "Single tap at " + x + ", " + y);
            // The helper may be null, in which case taps draw nothing.
            if (lockScreenUIHelper != null) {
                lockScreenUIHelper.drawShortRipple(x, y);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e(TAG, "onScroll");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.e(TAG, "onLongPress");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e(TAG, "onFling");
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.e(TAG, "onSingleTapConfirmed");
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.e(TAG, "onDoubleTap");
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // This callback fires for the second tap's down, any moves and its up, so
            // onEngagementUnlock can be reached more than once in a single double tap. Without
            // loaded content, a double tap does nothing.
            if (lockScreenUIHelper != null && lockScreenUIHelper.hasRealContentLoaded()) {
                lockScreenUIHelper.onEngagementUnlock();
            }

            return true;
        }
    }
}
