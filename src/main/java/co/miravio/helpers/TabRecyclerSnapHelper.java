/*
 * Leaves the snapping itself to LinearSnapHelper and only passes each view it picks to an optional
 * callback before returning it unchanged.
 */
package co.miravio.helpers;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Optional;

/**
 * Snaps the tab strip to the nearest tab and reports each view it snaps to.
 */
public class TabRecyclerSnapHelper extends LinearSnapHelper {

    public interface TabRecyclerSnapCallbacks {
        /**
         * The view the strip snaps to, or null when there is none.
         */
        void onSnapViewCalculated(View snapView);
    }

    /**
     * An empty Optional turns the callback off. The Optional itself must not be null, or
     * findSnapView throws.
     */
    private final Optional<TabRecyclerSnapCallbacks> callbacks;

    public TabRecyclerSnapHelper(Optional<TabRecyclerSnapCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // The view and the null case are the parent's own result. This class only observes it.
        View snapView = super.findSnapView(layoutManager);
        if (callbacks.isPresent()) {
            callbacks.get().onSnapViewCalculated(snapView);
        }
        return snapView;
    }
}
