/*
 * Builds the public home page from cards that load asynchronously and report back through
 * onCardLoaded, which keeps them in the holder sorted by their priority tag with a spacer after
 * each. A card may bring an event subscriber: the fragment records it and registers it with the
 * default EventBus when the card arrives, unregisters it in onStop and registers it again in
 * onStart. removeCard undoes both the views and the subscription. Cards open URLs through the
 * callbacks passed to getInstance, and a scaled snapshot is saved as a tab preview on pause.
 */
package co.miravio.fragments.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import co.miravio.R;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.helpers.BitmapHelper;
import co.miravio.homepage.BaseHomePageCard;
import co.miravio.homepage.BoostedHomePageCard;
import co.miravio.homepage.DealsOfTheDayHomePageCard;
import co.miravio.homepage.DirectCPIHomePageCard;
import co.miravio.homepage.FavouriteWebsitesHomePageCard;
import co.miravio.homepage.PopularWebsitesHomePageCard;
import co.miravio.homepage.SponsoredAppsHomePageCard;
import co.miravio.homepage.TrendingSearchCard;
import co.miravio.homepage.WittyFeedHomePageCard;
import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublicHomePageFragment extends HomePageFragment implements BaseHomePageCard.HomePageCardLoadedListener
{
    public static final String BITMAP_UUID = "homepage_public";

    /**
     * Subscribers of the cards still in the holder; onStart and onStop walk this list to register
     * and unregister them.
     */
    private List<Object> subscribers;
    private ViewGroup cardHolderView;

    /**
     * Read from the arguments in onCreate; loadUrl checks it for null.
     */
    private HomePageFragmentCallbacks listener;
    private View rootView;

    public PublicHomePageFragment()
    {
    }

    public static PublicHomePageFragment getInstance(HomePageFragmentCallbacks listener)
    {
        PublicHomePageFragment fragment = new PublicHomePageFragment();
        Bundle args = new Bundle();
        args.putSerializable(HOME_FRAGMENT_CALLBACKS, listener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through
        // getInstance.
        this.listener = (HomePageFragmentCallbacks) getArguments().getSerializable(HOME_FRAGMENT_CALLBACKS);
        this.subscribers = new ArrayList<>();
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.fragment_home_page;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState)
    {
        this.rootView = rootView;
        this.cardHolderView = rootView.findViewById(R.id.fragment_home_page_card_holder);

        // Starts every card load. Results come back through onCardLoaded, which places them by
        // priority, so the order of these calls does not set the on-screen order.
        this.loadHomePageCards();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        for (Object subscriber : subscribers)
        {
            // The isRegistered check matters because EventBus throws when the same subscriber is
            // registered twice, and onCardLoaded may already have registered it.
            if (!EventBus.getDefault().isRegistered(subscriber))
            {
                EventBus.getDefault().register(subscriber);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        for (Object subscriber : subscribers)
        {
            // Only subscribers that are still registered are unregistered, so a repeated stop does
            // not fail.
            if (EventBus.getDefault().isRegistered(subscriber))
            {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    private void loadHomePageCards()
    {
        Context context = getContext();
        // While the fragment is detached, no cards are loaded.
        if (context != null)
        {
            new TrendingSearchCard(this).loadViewAsync(context);

            new BoostedHomePageCard(this).loadViewAsync(context);
            new DealsOfTheDayHomePageCard(this).loadViewAsync(context);
            new FavouriteWebsitesHomePageCard(this).loadViewAsync(context);
            new PopularWebsitesHomePageCard(this).loadViewAsync(context);
            new SponsoredAppsHomePageCard(this).loadViewAsync(context);
            new WittyFeedHomePageCard(this).loadViewAsync(context);
            new DirectCPIHomePageCard(this).loadViewAsync(context);
        }
    }

    /**
     * The spacer's height equals the holder's left padding. Its priority tag is required because
     * the insertion loop in onCardLoaded unboxes the tag of every child.
     */
    private View getSpaceView(Context context)
    {
        Space view = new Space(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, cardHolderView.getPaddingLeft());
        view.setTag(R.id.tag_homepage_card_priority, -1);
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void onCardLoaded(View view, Optional<BaseHomePageCard.HomePageCardSubscriber> subscriber)
    {
        Context context = getContext();
        if (context != null)
        {
            if (subscriber.isPresent())
            {
                this.subscribers.add(subscriber.get());
                if (!EventBus.getDefault().isRegistered(subscriber.get()))
                {
                    EventBus.getDefault().register(subscriber.get());
                }
            }

            // Add the view based on priority (order of items show top to bottom)
            int priority = (int) view.getTag(R.id.tag_homepage_card_priority);
            // The card must carry an Integer priority tag, or the cast above fails.
            int viewCount = this.cardHolderView.getChildCount();
            int index = 0;
            for (; index < viewCount; index++)
            {
                View childView = this.cardHolderView.getChildAt(index);
                int childPriority = (int) childView.getTag(R.id.tag_homepage_card_priority);
                // Strict > places a new card after existing cards of equal priority. Spacers carry
                // -1, so they never stop the scan. Example: for A(1),S,B(3),S, a card of priority
                // 2 stops at B, at index 2, giving A,S,C,S,B,S.
                if (childPriority > priority)
                {
                    break;
                }
            }

            // Add the card view and space view
            this.cardHolderView.addView(view, index);
            this.cardHolderView.addView(getSpaceView(context), index + 1);
        }
    }

    @Override
    public void removeCard(View view, Optional<BaseHomePageCard.HomePageCardSubscriber> subscriber)
    {
        // A card that is not in the holder gives -1, so a second removal of the same card does
        // nothing.
        int viewIndex = this.cardHolderView.indexOfChild(view);
        if (viewIndex != -1)
        {
            // Remove the space view
            if (viewIndex != this.cardHolderView.getChildCount() - 1)
            {
                // The spacer is removed first, while viewIndex still points at the card;
                // onCardLoaded always puts a spacer directly after its card.
                this.cardHolderView.removeViewAt(viewIndex + 1);
            }

            // Remove the card view
            this.cardHolderView.removeView(view);

            // The subscriber is dropped from the list as well, so onStart will not register it
            // again.
            if (subscriber.isPresent())
            {
                if (EventBus.getDefault().isRegistered(subscriber.get()))
                {
                    EventBus.getDefault().unregister(subscriber.get());
                }

                this.subscribers.remove(subscriber.get());
            }
        }
    }

    @Override
    public void loadUrl(String url)
    {
        // URLs from cards open with all three flags false: the parent tab is kept, no switch to an
        // existing tab, not incognito.
        if (this.listener != null)
        {
            this.listener.loadUrl(url, false, false, false);
        }
    }

    @Override
    public void onPause()
    {
        // Same capture as the private page, but saved under this class's own key so each page
        // keeps a separate preview.
        Context context = getContext();
        if (context != null)
        {
            Optional<Bitmap> bitmapOptional = BitmapHelper.captureScaledBitmap(this.rootView, 2);
            if (bitmapOptional.isPresent())
            {
                TabStateDatabase.saveTabPreviewImage(context, BITMAP_UUID, bitmapOptional.get());
            }
        }
        super.onPause();
    }
}
