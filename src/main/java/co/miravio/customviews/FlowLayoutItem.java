/*
 * Frame layout that runs its registered show listeners once, the first time FlowLayout calls
 * notifyShown; later calls do nothing.
 */
package co.miravio.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Root view of one FlowLayout entry. The FlowLayout tells it once, through its show listeners,
 * when it has been laid out inside the visible area.
 */
public class FlowLayoutItem extends FrameLayout {

    public interface OnShowListener {
        void onShow();
    }

    private final List<OnShowListener> onShowListeners = new ArrayList<>();
    /**
     * Set on the first notifyShown and never cleared, so a listener added after that point never
     * runs.
     */
    private boolean shown = false;

    public FlowLayoutItem(Context context) {
        super(context);
    }

    public FlowLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnShowListener(OnShowListener listener) {
        // Listeners run in the order they were added; adding the same one twice runs it twice.
        onShowListeners.add(listener);
    }

    /**
     * Calls the show listeners the first time only.
     */
    void notifyShown() {
        if (!shown) {
            shown = true;
            for (OnShowListener listener : onShowListeners) {
                listener.onShow();
            }
        }
    }
}
