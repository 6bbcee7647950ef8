/*
 * Shows the user's favourite websites as an icon grid on the home page, with a menu that puts the
 * grid into an editing mode where entries can be deleted. initialize reads favourites and popular
 * websites from LinkCollectionDatabase. It drops removed favourites and those already among the
 * popular sites, then builds WebsiteResource entries with icons. getView wraps that list in a
 * WebsiteAdapter. The adapter and the done button are kept in fields because the click and menu
 * callbacks change editing state through them after the view is built.
 */
package co.miravio.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import co.miravio.R;
import co.miravio.adapters.WebsiteAdapter;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.models.FavoriteWebsiteItem;
import co.miravio.models.WebsiteResource;
import co.miravio.utilities.IconsHelper;
import java.util.Optional;
import co.miravio.utilities.UrlUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavouriteWebsitesHomePageCard extends BaseHomePageCard implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Passed to IconsHelper.getBitmap as the last size argument, after the target width and
     * height.
     */
    private static final int MINIMUM_ICON_SIZE = 32;

    /**
     * Filled by initialize and null before that; getView returns no card for null or empty.
     */
    private List<WebsiteResource> favoriteWebsiteResources;
    /**
     * Set only by getView, yet onClick and onMenuItemClick use these fields, so those callbacks
     * rely on getView having built a card first.
     */
    private WebsiteAdapter favoritesAdapter;

    private GridView favoriteWebsitesGrid;
    private Button favoritesDoneEditing;

    public FavouriteWebsitesHomePageCard(HomePageCardLoadedListener listener) {
        super(listener);
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<? extends View> getView(final Context context) {
        if (favoriteWebsiteResources == null || favoriteWebsiteResources.size() == 0) {
            return Optional.empty();
        }

        View card = LayoutInflater.from(context).inflate(R.layout.homepage_card_favourite_sites, null);

        favoritesAdapter = new WebsiteAdapter("favorites", context, favoriteWebsiteResources, R.layout.homepage_icon, new WebsiteAdapter.WebsiteAdapterCallbacks() {
            @Override
            public void onWebsiteClicked(WebsiteResource website) {
                HomePageCardLoadedListener listener = getListener();
                if (listener != null) {
                    // Opens the clicked site through the listener; with no listener the click does
                    // nothing.
                    listener.loadUrl(website.getWebsiteUrl());
                }
            }

            @Override
            public void onWebsiteDeleted(final WebsiteResource website) {
                // Removes the site from the database favourites by name, then removes it from the
                // adapter's items.
                LinkCollectionDatabase.getInstance(context).removeFromFavorites(website.getWebsiteName());
                favoritesAdapter.removeItem(website);
            }
        });


        favoriteWebsitesGrid = (GridView) card.findViewById(R.id.homepage_favorite_websites_gird);
        favoriteWebsitesGrid.setAdapter(favoritesAdapter);

        ImageView favoritesMenu = (ImageView) card.findViewById(R.id.homepage_favorites_menu);
        favoritesMenu.setOnClickListener(this);

        favoritesDoneEditing = (Button) card.findViewById(R.id.homepage_edit_favorites_done);
        favoritesDoneEditing.setOnClickListener(this);

        // Tints the done button's background by multiplying the blue colour over its drawable.
        favoritesDoneEditing.getBackground().setColorFilter(context.getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
        card.setTag(R.id.tag_homepage_card_priority, getPriority());
        return Optional.of(card);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.homepage_favorites_menu) {
            final PopupMenu popup = new PopupMenu(v.getContext(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.favorite_websites_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        } else if (v.getId() == R.id.homepage_edit_favorites_done) {
            // Done leaves editing mode and hides itself, which is the reverse of what the edit
            // menu item does.
            favoritesDoneEditing.setVisibility(View.GONE);
            favoritesAdapter.setEditing(false);
        }
    }

    @Override
    public boolean canInitializeInForeground() {
        return false;
    }

    @Override
    public void initialize(Context context) {
        LinkCollectionDatabase database = LinkCollectionDatabase.getInstance(context);
        List<FavoriteWebsiteItem> favoriteWebsites = database.getFavorites();
        List<WebsiteResource> popularWebsites = database.getPopularWebsites(context);

        // Popular names come from UrlUtils.getWebsiteName of each popular URL, while favourites
        // are matched by their stored name. The duplicate check only catches a site when both are
        // in the same name form.
        Set<String> popularSites = getWebsiteNames(popularWebsites);

        favoriteWebsiteResources = new ArrayList<>();

        for (FavoriteWebsiteItem item : favoriteWebsites) {
            if (item.isRemoved() || popularSites.contains(item.getName())) {
                continue; // Skip favorites that already appear among the popular sites.
            }

            // The icon size is read from resources in pixels and truncated to an int, once for
            // each kept favourite.
            int iconSize = (int) context.getResources().getDimension(R.dimen.home_page_icon_image_size);
            Bitmap bitmap = IconsHelper.getBitmap(item.getName(), item.getUrl(), context, iconSize, iconSize, MINIMUM_ICON_SIZE);
            String name = item.getName();
            String websiteUrl = item.getUrl();
            favoriteWebsiteResources.add(new WebsiteResource(name, item.getTitle(), websiteUrl, bitmap, 0));

            // POPULAR_SITES_SIZE is 5, so the limit is 4. For example, with 6 usable favourites
            // the loop breaks right after the fourth add, and the last two never have their icons
            // loaded.
            if (favoriteWebsiteResources.size() >= PopularWebsitesHomePageCard.POPULAR_SITES_SIZE - 1) {
                break; // Only show 4 favorites.
            }
        }
    }

    /**
     * Builds the set used to skip favourites that duplicate a popular site; equal names collapse
     * into one entry.
     */
    private Set<String> getWebsiteNames(List<WebsiteResource> websites) {
        Set<String> websiteNames = new HashSet<>();
        for (WebsiteResource website : websites) {
            websiteNames.add(UrlUtils.getWebsiteName(website.getWebsiteUrl()));
        }
        return websiteNames;
    }

    @Override
    public boolean shouldShow(Context context) {
        return true;
    }

    @Override
    public int getPriority() {
        return HomePageCardType.FAVOURITE_WEBSITES.ordinal();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorite_websites_edit:
                favoritesDoneEditing.setVisibility(View.VISIBLE);
                favoritesAdapter.setEditing(true);
                // Rebinds the grid items so each one is drawn in editing mode.
                favoritesAdapter.notifyDataSetChanged();
                return true;
            default:
                // Returning false leaves any other menu item unhandled by this card.
                return false;
        }
    }
}
