/*
 * Builds five equal-width star images in a horizontal row. Tapping a star stores its 1-based
 * position as the rating, dims the stars past it and then calls the optional click listener. The
 * rating starts at 0 with every star dimmed, and it changes only through taps because setRating is
 * private.
 */
package co.miravio.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.miravio.R;

/**
 * A row of five stars. Tapping a star sets the rating to its position (1 to 5), lights the stars
 * up to it and tells the click listener.
 */
public class BrowserRatingStars extends LinearLayout {

    private static final int NUM_STARS = 5;
    /**
     * Alpha of the stars beyond the rating; lit stars use full alpha.
     */
    private static final float UNSELECTED_ALPHA = 0.3f;

    public interface ClickListener {
        void onClick();
    }

    private final ImageView[] stars = new ImageView[NUM_STARS];
    private int rating = 0;
    private ClickListener starClickListener;

    public BrowserRatingStars(Context context) {
        super(context);
        init(context);
    }

    public BrowserRatingStars(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowserRatingStars(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NUM_STARS; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.star);
            // The star's number doubles as its accessibility description.
            star.setContentDescription(String.valueOf(i + 1));
            // Copied into a final local so the anonymous listener captures this star's value
            // rather than the loop counter.
            final int starRating = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rating is updated before the listener runs, so getRating called inside
                    // onClick already sees the new value.
                    setRating(starRating);
                    if (starClickListener != null) {
                        starClickListener.onClick();
                    }
                }
            });
            stars[i] = star;
            // A width of 0 with weight 1 splits the row's width evenly across the five stars.
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Starts with no rating and every star dimmed.
        setRating(0);
    }

    public void setStarClickListener(ClickListener listener) {
        this.starClickListener = listener;
    }

    public int getRating() {
        return rating;
    }

    private void setRating(int rating) {
        this.rating = rating;
        for (int i = 0; i < NUM_STARS; i++) {
            // Stars with an index below the rating are lit: rating 3 lights indices 0 to 2 and
            // dims 3 and 4.
            stars[i].setAlpha(i < rating ? 1f : UNSELECTED_ALPHA);
        }
    }
}
