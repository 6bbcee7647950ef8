/*
 * A RelativeLayout that hosts a draggable ripple handle for a lock screen. Touches that land near
 * the drag target, or that arrive while a drag is active, are intercepted and passed to a
 * SpecificViewDragHelper that moves the ripple view. On release, the handle's horizontal position
 * relative to the first touch decides whether the registered LockScreenContainerListener gets a
 * screen unlock or an engagement unlock, and the helper then settles the view frame by frame
 * through computeScroll. Timed animators (a progress circle and an image zoom) and a direct button
 * raise the engagement callback too. onAttachedToWindow must run before any touch handling,
 * because it looks up the child views and creates the drag helper.
 */
package com.ralvonix.lockscreen.sdk.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Vibrator;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvonix.lockscreen.sdk.R;
import com.ralvonix.lockscreen.sdk.helpers.InteractionExperimentHelper;
import com.ralvonix.lockscreen.sdk.utils.SpecificViewDragHelper;
import com.skyfishjy.library.RippleBackground;

public class LockScreenContainer extends RelativeLayout {

    /**
     * Length of the vibration played when a drag starts.
     */
    private static final long VIBRATION_TIME_MS = 50;
    /**
     * Extra pixels added to each side of the drag target's on-screen rectangle that still count as
     * a hit in isIndicatorTarget. These are raw pixels, not density-scaled units.
     */
    private static final int DRAG_INPUT_PADDING = 50;
    private static final String TAG = "LockScreenContainer";

    /**
     * Also the view that the drag helper captures and moves, so the ripple follows the finger.
     */
    RippleBackground rippleBackground;
    CircleProgressBar interactionCircle;
    private Button adOpenButton;
    SpecificViewDragHelper dragHelper;
    LockScreenContainerListener listener;

    private Vibrator vibrator;
    private View[] visibleWhenDraggingViews;
    private View[] invisibleWhenDraggingViews;
    /**
     * Width and height from onSizeChanged, reported to the drag helper as the drag ranges.
     */
    private int horizontalRange;
    private int verticalRange;
    private View dragTarget;
    private View unlockImage;
    private View openImage;
    // Drag states: 0 idle, 1 dragging, 2 settling
    private int draggingState = ViewDragHelper.STATE_IDLE;
    /**
     * Handle position compared against the screen edges of the open and unlock images. It starts
     * at the touch x and becomes touchPointX plus the view's new left each time the view moves.
     */
    private int draggingBorder;
    private boolean isUnlocked;
    /**
     * X of the ACTION_DOWN in this view's coordinates, reset to 0 when dragging stops.
     */
    private int touchPointX = 0;
    /**
     * Absolute vertical release velocity above this counts as a fling that opens without reaching
     * an edge.
     */
    private final double AUTO_OPEN_SPEED_LIMIT = 800;
    /**
     * While true, the drag target is not restored and the unlock and open images are not shown
     * when a drag starts.
     */
    private boolean unlockViewsHidden = false;
    private ValueAnimator interactionCircleAnimator;
    private ValueAnimator interactionZoomAnimator;
    /**
     * Starts true, so the short ripple, circle, zoom and open image stay off until
     * showGetAppButton is called.
     */
    private boolean getAppButtonDisabled = true;

    public LockScreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor no system service is fetched, and vibrator stays null.
        if (!isInEditMode()) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void setLockScreenContainerListener(LockScreenContainerListener listener) {
        this.listener = listener;
    }

    /**
     * Centres the ripple on the given point and starts it.
     */
    public void startRipple(float xPosition, float yPosition) {
        // NOTE: Is a bit weird, but the background is a RippleBackground object (no relation to this class)
        if (rippleBackground == null) {
            // Looked up lazily in case this is called before onAttachedToWindow. If the layout has
            // no such view, the call does nothing.
            rippleBackground = (RippleBackground) findViewById(R.id.drag_container);
            if (rippleBackground == null) {
                return;
            }
        }
        // Centres the view on the point. For example, a measured width of 200 at x 500 gives
        // setX(400). The halving is integer division.
        rippleBackground.setX(xPosition - rippleBackground.getMeasuredWidth() / 2);
        rippleBackground.setY(yPosition - rippleBackground.getMeasuredHeight() / 2);
        rippleBackground.startRippleAnimation();
    }

    /**
     * Stops the ripple animation.
     */
    public void stopRipple() {
        // NOTE: Is a bit weird, but the background is a RippleBackground object (no relation to this class)
        if (rippleBackground == null) {
            rippleBackground = (RippleBackground) findViewById(R.id.drag_container);
            if (rippleBackground == null) {
                return;
            }
        }
        rippleBackground.stopRippleAnimation();
    }

    /**
     * Plays a short ripple centred on the given point.
     */
    public void drawShortRipple(float xPosition, float yPosition) {
        if (getAppButtonDisabled) {
            return;
        }

        // The animated value is never read; only the start and end callbacks matter. A duration of
        // 250 with one repeat keeps the ripple running for about 500 ms. Unlike startRipple, this
        // uses rippleBackground without looking it up first.
        ValueAnimator rippleAnimator = ValueAnimator.ofFloat(1f);
        rippleAnimator.setDuration(250);
        rippleAnimator.setRepeatCount(1);
        final float x = xPosition;
        final float y = yPosition;
        rippleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rippleBackground.setX(x - rippleBackground.getMeasuredWidth() / 2);
                rippleBackground.setY(y - rippleBackground.getMeasuredHeight() / 2);
                rippleBackground.startRippleAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rippleBackground.stopRippleAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        rippleAnimator.start();
    }

    public void startEngagementCircle(float x, float y) {
        if (getAppButtonDisabled) {
            return;
        }
        // Cancels any running circle so only one countdown can fire the unlock.
        stopEngagementCircle();
        // 50 repeats of 20 ms each add 2 to the progress. That brings it to 100 in about a second,
        // and the final end then fires the unlock.
        interactionCircleAnimator = ValueAnimator.ofFloat(1);
        interactionCircleAnimator.setDuration(20);
        interactionCircleAnimator.setRepeatCount(50);
        interactionCircleAnimator.addListener(new Animator.AnimatorListener() {

            // Kept per animator, so cancelling an older countdown cannot suppress a newer one.
            private boolean wasCancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                int circleSize = getResources().getDimensionPixelSize(R.dimen.interaction_circle_diameter);
                interactionCircle.setVisibility(View.VISIBLE);
                interactionCircle.setX(x - (circleSize / 2));
                interactionCircle.setY(y - (circleSize / 2));
                interactionCircle.setProgress(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null && !wasCancelled) {
                    listener.onEngagementUnlock();
                }
                // The circle is hidden whether the countdown finished or was cancelled.
                interactionCircle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                wasCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                interactionCircle.setProgress(interactionCircle.getProgress() + 2);
            }
        });

        interactionCircleAnimator.start();
    }

    public void stopEngagementCircle() {
        if (interactionCircleAnimator != null) {
            // Cancelling still reaches onAnimationEnd, which then skips the unlock
            interactionCircleAnimator.cancel();
            interactionCircleAnimator = null;
        }
    }

    public void startEngagementZoom(View cardView) {
        if (getAppButtonDisabled) {
            return;
        }
        // The image is searched only inside the given card. Without it, no zoom runs.
        final ImageView nativeAdImage = (ImageView) cardView.findViewById(R.id.native_ad_image);
        if (nativeAdImage == null) {
            return;
        }
        // Cancels the previous zoom and resets the image scale, so the zoom always grows from 1.
        stopEngagementZoom(cardView);
        interactionZoomAnimator = ValueAnimator.ofFloat(1);
        interactionZoomAnimator.setDuration(20);
        interactionZoomAnimator.setRepeatCount(50);
        interactionZoomAnimator.addListener(new Animator.AnimatorListener() {

            private boolean wasCancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null && !wasCancelled) {
                    listener.onEngagementUnlock();
                }
                // Each repeat adds 0.01, reaching about 1.5 after 50 repeats. The scale snaps back
                // to 1 when the animator ends for either reason.
                nativeAdImage.setScaleX(1);
                nativeAdImage.setScaleY(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                wasCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                nativeAdImage.setScaleX((float) (nativeAdImage.getScaleX() + .01));
                nativeAdImage.setScaleY((float) (nativeAdImage.getScaleY() + .01));
            }
        });

        interactionZoomAnimator.start();
    }

    /**
     * cardView must be non-null. The scale is reset even when no zoom animator is running.
     */
    public void stopEngagementZoom(View cardView) {
        if (interactionZoomAnimator != null) {
            interactionZoomAnimator.cancel();
            interactionZoomAnimator = null;
        }
        ImageView nativeAdImage = (ImageView) cardView.findViewById(R.id.native_ad_image);
        if (nativeAdImage != null) {
            nativeAdImage.setScaleX(1);
            nativeAdImage.setScaleY(1);
        }
    }

    /**
     * Either hides the unlock-related views or restores them to their idle state.
     */
    public void setUnlockLayoutVisible(boolean isVisible) {
        // Read by handleStartDragging and handleStopDragging on later touches.
        unlockViewsHidden = !isVisible;

        // Refreshes the view fields. The arrays built in onAttachedToWindow keep the references
        // found there.
        dragTarget = findViewById(R.id.dragTarget);
        unlockImage = findViewById(R.id.unlock_phone);
        openImage = findViewById(R.id.engage_with_ad);

        if (isVisible) {
            // Restoring goes through the idle-state routine. That routine dereferences
            // rippleBackground and openImage, so both must exist.
            handleStopDragging();
        } else {
            if (dragTarget != null) {
                dragTarget.setVisibility(GONE);
            }
            if (unlockImage != null) {
                unlockImage.setVisibility(GONE);
            }
            if (openImage != null) {
                openImage.setVisibility(GONE);
            }
        }
    }

    public void addDirectInteractionButton() {
        if (adOpenButton == null) {
            adOpenButton = (Button) findViewById(R.id.ad_open_button);
            if (adOpenButton == null) {
                return;
            }
        }
        adOpenButton.setVisibility(VISIBLE);
        // Each call replaces the click listener. The listener field is read at click time, so a
        // listener set later is still used.
        adOpenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEngagementUnlock();
                }
            }
        });
    }

    public void removeDirectInteractionButton() {
        if (adOpenButton == null) {
            adOpenButton = (Button) findViewById(R.id.ad_open_button);
            if (adOpenButton == null) {
                return;
            }
        }
        adOpenButton.setVisibility(GONE);
    }

    public void hideGetAppButton() {
        // Also stops the short ripple, circle and zoom from starting, because they check this
        // flag.
        getAppButtonDisabled = true;
        removeDirectInteractionButton();

        if (openImage == null) {
            openImage = findViewById(R.id.engage_with_ad);
        }
        if (openImage != null) {
            // INVISIBLE keeps the image laid out. getLeftRange still reads its position and width
            // during a release.
            openImage.setVisibility(View.INVISIBLE);
        }
    }

    public void showGetAppButton() {
        getAppButtonDisabled = false;

        // Interaction variant 1 shows the direct open button in addition to the drag gesture.
        if (InteractionExperimentHelper.getInteractionVariant(getContext()) == 1) {
            addDirectInteractionButton();
        }

        if (!InteractionExperimentHelper.lockDragAlwaysUnlocks(getContext())) {
            if (openImage == null) {
                openImage = findViewById(R.id.engage_with_ad);
            }
            // The image appears at once only mid-drag. Otherwise handleStartDragging shows it on
            // the next drag.
            if (openImage != null && draggingState == ViewDragHelper.STATE_DRAGGING) {
                openImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        dragTarget = findViewById(R.id.dragTarget);
        unlockImage = findViewById(R.id.unlock_phone);
        openImage = findViewById(R.id.engage_with_ad);

        // These arrays are fixed here and iterated by handleStartDragging and handleStopDragging.
        invisibleWhenDraggingViews = new View[]{dragTarget};
        visibleWhenDraggingViews = new View[]{unlockImage};

        rippleBackground = (RippleBackground) findViewById(R.id.drag_container);
        interactionCircle = (CircleProgressBar) findViewById(R.id.ad_open_progress_bar);
        adOpenButton = (Button) findViewById(R.id.ad_open_button);

        // The helper is built for this parent and the ripple view, with DragHelperCallback
        // receiving its events.
        dragHelper = SpecificViewDragHelper.create(this, rippleBackground, 1f, new DragHelperCallback());
        // Puts the views into their idle visibility before any touch arrives.
        handleStopDragging();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        horizontalRange = w;
        verticalRange = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes touches away from children when they start on the target or a drag is active.
        // After that, later events in the gesture come to onTouchEvent.
        return isIndicatorTarget(ev) || isMoving();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result;
        // Touches elsewhere while idle fall through to normal RelativeLayout handling.
        if (isIndicatorTarget(e) || isMoving()) {
            result = true;
            // The helper sees each event before the start and stop handling. On ACTION_UP its
            // release callback still reads the down position, before handleStopDragging resets
            // touchPointX.
            dragHelper.processTouchEvent(e);
            // getAction is compared unmasked, so secondary-pointer actions match neither branch.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                handleStartDragging(e);
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                handleStopDragging();
            }
        } else {
            result = super.onTouchEvent(e);
        }
        return result;
    }

    private void handleStartDragging(MotionEvent e) {
        rippleBackground.setX(e.getX() - rippleBackground.getMeasuredWidth() / 2);
        rippleBackground.setY(e.getY() - rippleBackground.getMeasuredHeight() / 2);
        // The border starts equal to the touch point, so a release without movement takes the
        // no-change branch in onViewReleased.
        touchPointX = (int) e.getX();
        draggingBorder = touchPointX;
        rippleBackground.startRippleAnimation();
        for (View view : invisibleWhenDraggingViews) {
            view.setVisibility(INVISIBLE);
        }

        if (!InteractionExperimentHelper.lockDragAlwaysUnlocks(getContext()) && !unlockViewsHidden) {
            // Only show the unlock image while the unlock views aren't hidden
            for (View view : visibleWhenDraggingViews) {
                view.setVisibility(VISIBLE);
            }
        }

        // Shown only when engagement is enabled, the experiment does not force plain unlocking,
        // and the unlock views are not hidden.
        if (!getAppButtonDisabled && !InteractionExperimentHelper.lockDragAlwaysUnlocks(getContext()) && !unlockViewsHidden) {
            openImage.setVisibility(VISIBLE);
        }
        if (vibrator.hasVibrator()){
            vibrator.vibrate(VIBRATION_TIME_MS);
        }
    }

    private void handleStopDragging() {
        rippleBackground.stopRippleAnimation();
        // Reset so the next ACTION_DOWN supplies a new reference point.
        touchPointX = 0;

        if (!unlockViewsHidden) {
            // The drag target stays hidden while the unlock views are hidden
            for (View view : invisibleWhenDraggingViews) {
                view.setVisibility(VISIBLE);
            }
        }

        for (View view : visibleWhenDraggingViews) {
            view.setVisibility(INVISIBLE);
        }

        // The open image is hidden on every stop, whatever its enabled state.
        openImage.setVisibility(INVISIBLE);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // continueSettling returns true while the settle animation still has distance left.
        // Posting an invalidate brings another computeScroll next frame, and the loop ends when it
        // returns false.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(LockScreenContainer.this);
        }
    }


    private boolean isIndicatorTarget(MotionEvent ev) {
        int[] dragTargetLocation = new int[2];
        // Both the rectangle and the touch use screen coordinates (getLocationOnScreen and
        // getRawX/getRawY). For example, a target at (100, 1500) sized 80 by 80 accepts x from 50
        // to 230 and y from 1450 to 1630 inclusive.
        dragTarget.getLocationOnScreen(dragTargetLocation);
        int top, bot, left, right;
        int dragTargetHeight = dragTarget.getMeasuredHeight();
        int dragTargetWidth = dragTarget.getMeasuredWidth();

        bot = dragTargetLocation[1] + dragTargetHeight + DRAG_INPUT_PADDING;
        top = dragTargetLocation[1] - DRAG_INPUT_PADDING;
        right = dragTargetLocation[0] + dragTargetWidth + DRAG_INPUT_PADDING;
        left = dragTargetLocation[0] - DRAG_INPUT_PADDING;
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        boolean result = top <= y && y <= bot;
        result = result && left <= x && x <= right;
        return result;
    }

    public boolean isMoving() {
        // True from the first drag movement until the settle animation finishes.
        return draggingState == ViewDragHelper.STATE_DRAGGING || draggingState == ViewDragHelper.STATE_SETTLING;
    }

    /**
     * Receives drag events for the ripple view, tracks the border and drag state, and decides on
     * release which unlock, if any, to report.
     */
    public class DragHelperCallback extends SpecificViewDragHelper.Callback {


        @Override
        public void onViewDragStateChanged(int state) {
            // Acts only on real state changes.
            if (state != draggingState) {
                if (draggingState == ViewDragHelper.STATE_DRAGGING || draggingState == ViewDragHelper.STATE_SETTLING) {
                    // On returning to idle after a drag or settle, isUnlocked is re-evaluated with
                    // the same exact-edge rules as the release. No listener is called here, and if
                    // no branch matches, the previous value stays.
                    if (state == ViewDragHelper.STATE_IDLE) {
                        int touchPoint = touchPointX;
                        if (draggingBorder == touchPoint) {
                            isUnlocked = false;
                        } else if (draggingBorder < touchPoint && draggingBorder == getLeftRange()) {
                            isUnlocked = true;
                        } else if (draggingBorder > touchPoint && draggingBorder == getRightRange()) {
                            isUnlocked = true;
                        }
                    }
                }
                draggingState = state;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int newLeft, int newTop, int dx, int dy) {
            if (changedView.getId() == R.id.drag_container) {
                // Only the ripple view moves the border. For example, touchPointX 300 and newLeft
                // -120 give a border of 180.
                draggingBorder = touchPointX + newLeft;
            }
        }

        @Override
        public int getViewHorizontalDragRange(View view) {
            // Reports the full width and height, so the helper treats the view as draggable on
            // both axes.
            return horizontalRange;
        }

        @Override
        public int getViewVerticalDragRange(View view) {
            return verticalRange;
        }

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Any view the helper offers is captured.
            return true;
        }

        @Override
        public int clampViewPositionVertical(View view, int top, int dy) {
            // Both clamps return the proposed position unchanged, so the view can be dragged
            // anywhere, even off screen.
            return top;
        }

        @Override
        public int clampViewPositionHorizontal(View view, int left, int dx) {
            return left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Left position to settle the view at. It stays 0 unless a slide passes an edge.
            int result = 0;
            int touchPointXTemp = touchPointX;
            // Computed before the checks because it alone chooses which callback fires once an
            // unlock is decided.
            boolean dragLeft = draggingBorder < touchPointXTemp;
            // With no movement, nothing is reported and no settle is started.
            if (draggingBorder == touchPointXTemp) {
                isUnlocked = false;
            } else {
                boolean canOpenApp = false;
                isUnlocked = false;
                int leftRange = getLeftRange();
                int rightRange = getRightRange();
                // Landing exactly on the unlock image's left screen edge counts as an unlock. The
                // comparison is to the pixel.
                if (draggingBorder == rightRange) {
                    result = 0;
                    isUnlocked = true;
                    canOpenApp = false;
                } else if (draggingBorder == leftRange && ! getAppButtonDisabled) {
                    result = 0;
                    isUnlocked = true;
                    canOpenApp = false;
                } else if (checkVelocity(yvel)) {
                    // A fast fling opens regardless of how far it travelled
                    canOpenApp = true;
                    result = 0;
                } else {
                    // A slide past an edge opens and settles at that edge. For example, with
                    // leftRange 200 and a border of 150, handleLeftSlide returns true and the view
                    // settles at 200.
                    if (dragLeft) {
                        canOpenApp = handleLeftSlide(leftRange);
                        if (canOpenApp) {
                            result = leftRange;
                        } else {
                            result = 0;
                        }
                    } else {
                        canOpenApp = handleRightSlide(rightRange);
                        if (canOpenApp) {
                            result = rightRange;
                        } else {
                            result = 0x0;
                        }
                    }
                }

                if (canOpenApp || isUnlocked) {

                    isUnlocked = true;
                    if (listener != null) { // lockscreen listener should be set
                        // A leftward drag raises the engagement callback unless the experiment
                        // makes dragging always unlock. Rightward drags, including flings, raise
                        // the screen unlock.
                        if (dragLeft && !InteractionExperimentHelper.lockDragAlwaysUnlocks(getContext())) {
                            listener.onEngagementUnlock();
                        } else {
                            listener.onScreenUnlock();
                        }
                    }
                }

                // Settles at the chosen left with top 0. A true return means motion remains, and
                // the invalidate starts the computeScroll loop.
                if (dragHelper.settleCapturedViewAt(result, 0)) {
                    ViewCompat.postInvalidateOnAnimation(LockScreenContainer.this);
                }

            }

        }

        private boolean handleRightSlide(int rightRange){
            boolean canOpenApp;
            // True only when strictly past the unlock edge. Exact equality was handled before this
            // is called.
            if (draggingBorder > rightRange) {
                canOpenApp = true;
            } else if (draggingBorder < rightRange) {
                canOpenApp = false;
            } else {
                canOpenApp = false;
            }
            return canOpenApp;
        }

        private boolean handleLeftSlide(int leftRange) {
            boolean canOpenApp;
            // True only when strictly left of the open image's right edge.
            if (draggingBorder < leftRange) {
                canOpenApp = true;
            } else if (draggingBorder > leftRange) {
                canOpenApp = false;
            } else {
                canOpenApp = false;
            }
            return canOpenApp;
        }

        private boolean checkVelocity(float yvel) {
            // Only vertical speed is tested, and its absolute value, so a fast fling up or down
            // qualifies whatever the horizontal travel.
            final boolean velocity = Math.abs(yvel) > AUTO_OPEN_SPEED_LIMIT;
            return velocity;
        }

        private int getRightRange() {
            int[] unlockImageLocation = new int[2];
            unlockImage.getLocationOnScreen(unlockImageLocation);
            // Screen x of the unlock image's left edge.
            int result = unlockImageLocation[0];
            return result;
        }

        private int getLeftRange() {
            int[] openImageLocation = new int[2];
            openImage.getLocationOnScreen(openImageLocation);
            int result = openImageLocation[0];
            // Screen x of the open image's right edge. For example, a left of 40 with width 120
            // gives 160.
            return result + openImage.getMeasuredWidth();
        }
    }
}
