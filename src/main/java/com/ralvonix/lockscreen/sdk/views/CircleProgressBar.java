package com.ralvonix.lockscreen.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ralvonix.lockscreen.sdk.helpers.FabricHelper;

/**
 * Ring-shaped progress indicator, drawn into an offscreen bitmap and then copied to the canvas.
 */
public class CircleProgressBar extends View {
    private static final String TAG = CircleProgressBar.class.getSimpleName();
    private Paint basicPaint;
    private Paint transparentPaint;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private int fillDirection = 1; //clockwise
    /** The thickness of the circular bar */
    private float circleThickness = 48.0f;
    /** The current progress status*/
    private float progress = 0.0f;
    /** The diameter of the circle */
    private float circleDiameter = 1.0f;
    /** A bitmap buffer used to render this View for double-buffering */
    private Bitmap bitmapBuffer;
    /** Constant that defines the full circle's degrees */
    private static final int CIRCLE_DEGREES = 360;
    private static final int SUGGESTED_MIN_WIDTH_DP = 300;
    private static final int SUGGESTED_MIN_HEIGHT_DP = 300;

    private static final int DEFAULT_PROGRESS_COLOR = Color.argb(0xFF, 0x39, 0x85, 0xFD);
    private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(0xC8, 0xFF, 0xFF, 0xFF);

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setForegroundColor(int colorInt) {
        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressPaint.setColor(colorInt);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int colorInt) {
        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setColor(colorInt);
        invalidate();
    }

    /***
     * Call to update the progress UI. Value is expected to be > 0 and <= 100, though
     * any value will be accepted without checking.
     * @param progress The current progress status to indicate to the user.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
    public float getProgress() { return this.progress; }

    private void init() {
        this.basicPaint = new Paint();
        setForegroundColor(DEFAULT_PROGRESS_COLOR);
        setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        transparentPaint.setColor(Color.TRANSPARENT);
        transparentPaint.setAlpha(0);
        // MULTIPLY with a zero-alpha paint wipes out the pixels underneath, which cuts the hole in
        // the middle of the ring.
        PorterDuffXfermode clear = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        transparentPaint.setXfermode(clear);
        transparentPaint.setAntiAlias(true);
        transparentPaint.setAlpha(0);
        // At construction nothing has been measured yet, so this leaves the buffer null; it is
        // created in onDraw once there is a size.
        updateBitmap();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // If bitmap is somehow null or the wrong size, try and create it now
        if (null == bitmapBuffer || haveBoundsChanged()) {
            // Also recreates the buffer when the measured size has changed since the last draw.
            updateBitmap();
        }

        // Erase any pixels that are not part of the actual progress view
        erase(bitmapBuffer);

        try {
            // Render variations of the progress view to the buffer
            renderToBuffer((int)((this.progress * CIRCLE_DEGREES) / 100));

            // Render the buffered bitmap to this view
            drawToCanvas(canvas, bitmapBuffer);
        } catch (Exception e) {
            FabricHelper.safeLogException(e);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /***
     * Draw a Bitmap to a Canvas at the position (0,0)
     * @param canvas The canvas to draw on.
     * @param bitmap The bitmap to draw to the canvas.
     */
    public void drawToCanvas(Canvas canvas, Bitmap bitmap) {
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, 0, 0, basicPaint);
        }
    }

    /***
     * Erase all pixels in the buffer. It is equivalent to setting each pixel to
     * Color.TRANSPARENT, though different than simply drawing the color transparent.
     * @param bitmap The bitmap to erase.
     */
    public void erase(Bitmap bitmap) {
        if (bitmap != null) {
            // Color.alpha(0) is 0, which clears every pixel to fully transparent.
            bitmap.eraseColor(Color.alpha(0));
        }
    }

    private RectF getBounds() {
        // Inset by half the thickness so a stroke centred on these bounds stays inside the view.
        return new RectF(
                this.getPaddingLeft() + (circleThickness / 2.0f),
                this.getPaddingTop() + (circleThickness / 2.0f),
                this.getWidth() - (circleThickness / 2.0f) - this.getPaddingRight(),
                this.getHeight() - (circleThickness / 2.0f) - this.getPaddingBottom());
    }

    /***
     * Renders the progress fill view
     * @param percentage The current percentage value with respect to 360 degrees for the arc
     */
    private void renderToBuffer(int percentage) {
        if (null != bitmapBuffer) {
            Canvas bufferCanvas = new Canvas(bitmapBuffer);

            // Draw the background color of the entire view as a circle
            bufferCanvas.drawCircle(
                    this.getWidth()/2,
                    this.getHeight()/2,
                    (circleDiameter/2.0f),
                    backgroundPaint);

            // Draw the arc that represents the progress amount
            bufferCanvas.drawArc(
                    getBounds(),
                    270,
                    fillDirection*percentage,
                    true,
                    progressPaint);

            // Draw the transparent inner circle to get the donut effect
            bufferCanvas.drawCircle(
                    this.getWidth()/2,
                    this.getHeight()/2,
                    (circleDiameter/2.0f)-circleThickness,
                    transparentPaint);
        }
    }

    /***
     * Answers the question posed by the function name. Compares the current buffer bitmap's dimensions to this view's.
     * @return True if bounds have changed, otherwise false.
     */
    private boolean haveBoundsChanged() {
        // Called only after updateBitmap has checked that bitmapBuffer is not null.
        return
                (this.getMeasuredWidth() != bitmapBuffer.getWidth() ||
                        this.getMeasuredHeight() != bitmapBuffer.getHeight());
    }

    /***
     * Updates the buffer bitmap to reflect this view's bounds. If the current buffer bitmap is
     * null OR does not have bounds similar to this view, a new buffer bitmap will be created.
     */
    private void updateBitmap() {
        // If bitmap is null OR bounds have changed
        if (null == bitmapBuffer || haveBoundsChanged()) {
            if (null != bitmapBuffer) {
                // The old buffer is recycled before it is replaced so its pixel memory is freed
                // right away.
                bitmapBuffer.recycle();
            }

            // If bounds are valid, create a new bitmap.
            if (this.getMeasuredHeight() > 0 && this.getMeasuredWidth() > 0) {
                bitmapBuffer = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            }

            // Bounds are invalid, so create a null bitmap
            else {
                bitmapBuffer = null;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The smaller padded side is used so that the circle fits. Example: 300x400 with no
        // padding and thickness 48 gives 252.
        circleDiameter = Math.min(
                ((float) w) - (this.getPaddingLeft() + this.getPaddingRight()),
                ((float) h) - (this.getPaddingTop() + this.getPaddingBottom()));
        this.circleDiameter -= circleThickness;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // Integer division: 240 dpi gives 1, not 1.5, so the minimum is only 300 px on that
        // density.
        return (this.getResources().getDisplayMetrics().densityDpi/160) * SUGGESTED_MIN_WIDTH_DP;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return (this.getResources().getDisplayMetrics().densityDpi/160) * SUGGESTED_MIN_HEIGHT_DP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = this.getPaddingLeft()+this.getPaddingRight()+getSuggestedMinimumWidth();
        // Passing 1 as the child state is kept as the code has it.
        int variableWidth = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
        int desiredHeight = this.getPaddingTop()+this.getPaddingBottom()+getSuggestedMinimumHeight();
        int variableHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec, 1);

        // Both sides are set to the smaller one, so the view is always square.
        int finalSize = Math.min(variableWidth, variableHeight);
        setMeasuredDimension(finalSize, finalSize);
    }

    /***
     * Sets the direction to fill the progress bar.
     * @param direction The rotational direction to fill the progress bar.
     *                  1 == clockwise, -1 == counter-clockwise
     */
    public void setFillDirection(int direction) {
        this.fillDirection = direction;
    }
}
