/*
 * Draws a divider line beneath every visible RecyclerView row, using the drawable loaded once in
 * the constructor.
 */
package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public SpacingItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.recyclerview_divider_line);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the list's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a row ending at 200 px with an 8 px bottom margin and a 1 px drawable gets
            // the bounds 208 to 209.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
