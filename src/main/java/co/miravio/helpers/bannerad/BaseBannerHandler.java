/*
 * Base for banner sources used by WaterfallBannerLoader, holding the activity through a weak
 * reference and the placement passed to ad events. Its default handleAsyncLoad is synchronous:
 * initialize, then report from canShow straight away. Sources that load over the network override
 * it.
 */
package co.miravio.helpers.bannerad;

import android.view.View;

import co.miravio.activities.BaseTabActivity;
import java.util.Optional;

import java.lang.ref.WeakReference;

public abstract class BaseBannerHandler implements View.OnClickListener {
    private WeakReference<BaseTabActivity> activityWeakReference;
    private int placement;

    public BaseBannerHandler(WeakReference<BaseTabActivity> activityWeakReference, int placement) {
        this.activityWeakReference = activityWeakReference;
        this.placement = placement;
    }

    /**
     * Empty once the activity has been collected.
     */
    protected Optional<BaseTabActivity> getActivity() {
        return Optional.ofNullable(activityWeakReference.get());
    }

    protected int getPlacement() {
        return placement;
    }

    public boolean registerClickHandler() {
        return true;
    }

    public abstract void initialize();

    /**
     * Reports to the loader exactly once per call, before returning.
     */
    public void handleAsyncLoad(WaterfallBannerLoader loader) {
        initialize();
        if (!canShow()) {
            loader.onAsyncLoadFailed();
        } else {
            loader.onAsyncLoadSuccess(this);
        }
    }

    public abstract Optional<View> getView();

    public abstract boolean canShow();


}
