/*
 * Fills a container with the first banner that loads from an ordered list of handler classes. Each
 * class is built by reflection and told to load asynchronously with this loader as the callback. A
 * failure moves on to the next class on the background thread. A success adds the handler's view
 * into the container on the UI thread. When no classes are left, the container is cleared. A
 * random per-loader tag stored on the container lets callbacks from a loader that has been
 * replaced on that container do nothing.
 */
package co.miravio.helpers.bannerad;

import app.logging.Logger;

import android.view.View;
import android.view.ViewGroup;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.helpers.ThreadHelper;
import java.util.Optional;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Helper class that manages loading of different kinds of banner ad services in a waterfall
 * manner. Use reflection to provide a list of specific handlers to test their states.
 */
public class WaterfallBannerLoader {
    private static final String TAG = WaterfallBannerLoader.class.getSimpleName();

    private int placement;
    private WeakReference<BaseTabActivity> activityReference;
    /**
     * Used as a queue: classes are removed from the front as they are tried and never put back.
     * Once it is empty, any later load goes straight to clearing the container.
     */
    private List<Class<? extends BaseBannerHandler>> handlerClasses;
    private WeakReference<ViewGroup> targetRef;
    /**
     * A random UUID, so two loaders never share a tag. The container stores the tag of the loader
     * that claimed it most recently.
     */
    private final String tag;

    @SafeVarargs
    public WaterfallBannerLoader(BaseTabActivity activity,
                                 int placement,
                                 Class<? extends BaseBannerHandler>... handlers) {
        this.activityReference = new WeakReference<>(activity);
        this.placement = placement;
        this.handlerClasses = new ArrayList<>();
        Collections.addAll(this.handlerClasses, handlers);
        this.tag = UUID.randomUUID().toString();
        // A reference to null, so the failure and success paths find no target and do nothing if
        // they run before loadBannerInto.
        this.targetRef = new WeakReference<>(null);
    }

    /**
     * Loads a banner into the given view
     */
    public void loadBannerInto(ViewGroup target) {
        // The container is claimed on the caller's thread, before any background work. A later
        // loader that calls this on the same container overwrites the tag and so mutes this one.
        target.setTag(R.id.tag_banner_ad_loader_ref, tag);
        this.targetRef = new WeakReference<>(target);
        ThreadHelper.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                handleBannerLoadInSequence();
            }
        });
    }

    /**
     * Handle instantiations of different banner ad loaders.
     */
    private void handleBannerLoadInSequence() {
        // Base case: Checks if the current list of handlers is 0 - all loading handlers have failed
        if (handlerClasses.size() == 0) {
            // The container is cleared on the UI thread because views may only be changed there.
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    handlerAllLoadersFailed(targetRef);
                }
            });
            return;
        }

        // Taking the head in place means each class is tried at most once. For example, with
        // [Facebook, TrendingSearch], a Facebook error leaves [TrendingSearch] for the next pass.
        Class<? extends BaseBannerHandler> currentClass = handlerClasses.remove(0);
        Optional<BaseBannerHandler> handlerOption = instantiateHandlerClass(currentClass,
                activityReference,
                placement);

        // Hacky proxifying of recursion
        if (!handlerOption.isPresent()) {
            // A class that cannot be built is skipped right away on the same thread. The recursion
            // depth is at most the number of classes left.
            handleBannerLoadInSequence();
        } else {
            // From here the handler owns the next step and must call onAsyncLoadFailed or
            // onAsyncLoadSuccess for the waterfall to continue.
            handlerOption.get().handleAsyncLoad(this);
        }
    }

    /**
     * A callback that the handlers use to notify the primary instance that they were unable to load
     */
    public void onAsyncLoadFailed() {
        // Handlers may report from the UI thread, such as an SDK listener, so the next class is
        // taken on the background thread.
        ThreadHelper.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                handleBannerLoadInSequence();
            }
        });
    }

    /**
     * A callback that the handlers use to notify the primary instance that they can now be shown
     */
    public void onAsyncLoadSuccess(final BaseBannerHandler handler) {
        // The view is read and added on the UI thread, since it becomes part of the container.
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                handleViewInstantiationForLoader(handler);
            }
        });
    }

    /**
     * Handle if all loaders between the WaterfallBanner have failed
     */
    private void handlerAllLoadersFailed(WeakReference<ViewGroup> weakRef) {
        ViewGroup target = weakRef.get();
        if (target != null) {
            // The container is cleared only if this loader still owns it, so it never clears a
            // banner placed by a newer loader.
            if(tag.equals(target.getTag(R.id.tag_banner_ad_loader_ref))) {
                target.removeAllViews();
            }
        }
    }

    private void handleViewInstantiationForLoader(BaseBannerHandler handler) {
        // getView runs before the ownership check, so it is called even when the result is then
        // thrown away.
        Optional<View> viewOption = handler.getView();
        ViewGroup target = targetRef.get();
        // If the container has been collected or claimed by another loader, nothing happens and
        // this waterfall stops.
        if (target != null) {
            if (tag.equals(target.getTag(R.id.tag_banner_ad_loader_ref))) {
                // A handler that reported success but has no view is treated like a failure, and
                // the next class is tried.
                if (!viewOption.isPresent()) {
                    ThreadHelper.runOnBgThread(new Runnable() {
                        @Override
                        public void run() {
                            handleBannerLoadInSequence();
                        }
                    });
                    return;
                }

                target.removeAllViews();
                // The view goes in at index 0 with full width. getDimension returns pixels as a
                // float, and the cast drops the fraction, so 50.75 becomes 50.
                target.addView(viewOption.get(),
                        0,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) target.getContext()
                                        .getResources()
                                        .getDimension(R.dimen.bottom_banner_container)));
                // Any listener left by an earlier banner is removed, so a click never reaches a
                // handler that is no longer shown.
                target.setOnClickListener(null);
                if (handler.registerClickHandler()) {
                    // This compiles only because every BaseBannerHandler is a
                    // View.OnClickListener. The container then passes its clicks to the handler.
                    target.setOnClickListener(handler);
                }
            }
        }
    }

    /**
     * getConstructor finds only a public constructor taking exactly (WeakReference, int). Both
     * handlers here declare one, so any other class must as well.
     */
    private static Optional<BaseBannerHandler> instantiateHandlerClass(
            Class<? extends BaseBannerHandler> clazz,
            WeakReference<BaseTabActivity> activityReference,
            int placement) {
        try {
            Constructor<? extends BaseBannerHandler> constructor = clazz
                                            .getConstructor(WeakReference.class, int.class);

            BaseBannerHandler handlerObject = constructor.newInstance(activityReference,
                    placement);
            return Optional.of(handlerObject);
        } catch (NoSuchMethodException e) {
            // Each reflection failure is logged at debug level, and the empty result makes the
            // waterfall skip to the next class.
            Logger.d(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.d(TAG, e.getMessage());
        } catch (InstantiationException e) {
            Logger.d(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.d(TAG, e.getMessage());
        }

        return Optional.empty();
    }
}
