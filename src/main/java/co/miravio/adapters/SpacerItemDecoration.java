package co.miravio.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds a fixed gap between RecyclerView items, after every item except the last, so the list has
 * no trailing space.
 */
public class SpacerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Any value other than HORIZONTAL is treated as vertical and puts the gap below each item.
     */
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    private int orientation;
    private int sizePx;

    /**
     * Item decoration constructor
     *
     * @param orientation the orientation
     * @param sizePx the spacer size in pixels
     */
    public SpacerItemDecoration(int orientation, int sizePx) {
        this.orientation = orientation;
        this.sizePx = sizePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed. With an empty
        // adapter that equals count - 1, so such a view gets no offset.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1)
            return; // Do not set an offset at the last view

        if (orientation == HORIZONTAL)
            outRect.right = sizePx;
        else
            outRect.bottom = sizePx;
    }
}
