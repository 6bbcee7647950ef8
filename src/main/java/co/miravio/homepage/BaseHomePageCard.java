package co.miravio.homepage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import co.miravio.R;
import java.util.Optional;

import java.lang.ref.WeakReference;

/**
 * Abstract HomePageCard class to represent the various HomePageCard objects the user is able to
 * interact with from the Zen Homepage
 */
public abstract class BaseHomePageCard {
    /**
     * Enum representing each of the homepage card types. The list's order determines the
     * display priority of each card.
     * E.g., TRENDING_SEARCH will always be displayed higher than WITTYFEED_CONTENT
     */
    enum HomePageCardType {
        /**
         * Ordinal values serve as priorities, so reordering these constants changes card order on
         * the homepage.
         */
        TRENDING_SEARCH,
        POPULAR_WEBSITES,
        BOOSTED_VIDEO,
        DIRECT_CPI_AD,
        SPONSORED_APPS,
        FAVOURITE_WEBSITES,
        DEALS_OF_THE_DAY,
        WITTYFEED_CONTENT
    }

    /**
     * Interface for listening for events when a subclass of HomePageCard receives a callback
     * that results to a view being created. Activities that utilize subclass of HomePageCard
     * should implement this interface in order to facilitate the changes between HomePageCard.
     */
    public interface HomePageCardLoadedListener {
        /**
         * Handles events when a HomePageCard has been loaded
         */
        void onCardLoaded(View cardView, Optional<HomePageCardSubscriber> subscriber);

        /**
         * Handles events when a HomePageCard wants to be removed
         */
        void removeCard(View cardView, Optional<HomePageCardSubscriber> subscriber);

        /**
         * Retrieves a basic passed reference to a FragmentActivity
         */
        FragmentActivity getActivity();

        /**
         * Loads a URL into the page
         */
        void loadUrl(String url);
    }

    /**
     * Interface for subscribing to HomePageCard events
     */
    public interface HomePageCardSubscriber<T> {
        void onEvent(T event);
    }

    // Handlers for all HomePageCard and other related non UI thread tasks
    private static final Handler bgThreadHandler;
    /**
     * Weak so that a card queued on the shared threads does not keep the listening activity alive;
     * once it is collected, notifications are dropped.
     */
    private WeakReference<HomePageCardLoadedListener> loadedListener;

    // Handler for any HomePageCard UI thread tasks
    private static final Handler uiThreadHandler;

    static {
        HandlerThread thread = new HandlerThread("BaseHomePageCard");
        thread.start();
        bgThreadHandler = new Handler(thread.getLooper());
        uiThreadHandler = new Handler(Looper.getMainLooper());
    }

    BaseHomePageCard(HomePageCardLoadedListener listener) {
        this.loadedListener = new WeakReference<>(listener);
    }

    public abstract boolean canInitializeInForeground();
    public abstract void initialize(Context context);
    public abstract boolean shouldShow(Context context);
    public abstract int getPriority();
    public abstract Optional<? extends View> getView(Context context);

    /**
     * Retrieves the HomePageCardSubscriber of the HomePageCard, such that the event bus
     * will be able to register the object into.
     */
    public Optional<HomePageCardSubscriber> getSubscriber() {
        return Optional.empty();
    }

    protected HomePageCardLoadedListener getListener() {
        return loadedListener.get();
    }

    /**
     * Notifies the passed listener that this HomePageCard has a generated view callback
     */
    protected void notifyCardLoaded(View cardView) {
        HomePageCardLoadedListener listener = loadedListener.get();
        if (listener != null) {
            // Tags the view with its priority so the listener can place the card by priority.
            cardView.setTag(R.id.tag_homepage_card_priority, getPriority());
            listener.onCardLoaded(cardView, getSubscriber());
        }
    }

    /**
     * Notifies the passed listener that this HomePageCard wants its view removed
     */
    protected void notifyCardRemove(View cardView) {
        HomePageCardLoadedListener listener = loadedListener.get();
        if (listener != null) {
            listener.removeCard(cardView, getSubscriber());
        }
    }

    /**
     * Should be called in order to initiate the logic for generating the view for the card
     */
    public void loadViewAsync(final Context context) {
        // Cards that should not show skip both initialize and getView.
        if (!shouldShow(context)) {
            return;
        }

        if (canInitializeInForeground()) {
            initialize(context);
            Optional<? extends View> viewOption = getView(context);
            if (viewOption.isPresent()) {
                notifyCardLoaded(viewOption.get());
            }
        } else {
            // Switches to the application context before posting, so the queued work does not hold
            // the caller's context, which may be an activity.
            final Context appContext = context.getApplicationContext();
            runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    initialize(appContext);

                    // getView runs only after initialize has finished on the background thread,
                    // because it is posted from there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Optional<? extends View> viewOption = getView(appContext);
                            if (viewOption.isPresent()) {
                                notifyCardLoaded(viewOption.get());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Executes a runnable in a background thread that is exclusively consumed by objects
     * overriding BaseHomePageCard.
     *
     * Ideal for any pre-work before addressing any UI layer concerns
     */
    protected void runOnBgThread(Runnable runnable) {
        bgThreadHandler.post(runnable);
    }

    /**
     * Executes a runnable in the foreground thread. Intended for work relating to each
     * objects UI elements. Should be used minimally with heavy UI work to ensure a smooth
     * scrolling experience on the homepage.
     */
    protected void runOnUiThread(Runnable runnable) {
        uiThreadHandler.post(runnable);
    }
}
