/*
 * Shows open browser tabs as preview cards in a RecyclerView and reports taps back through
 * TabRecyclerCallbacks. The adapter changes the list passed to its constructor in place, so
 * setTabs and removeTab change the caller's list too. On each bind a TabHolder gets the tab to
 * show. It sets the title, loads a stored preview image with Picasso, attaches click listeners for
 * that tab and gets active or inactive padding. activeTabIndex records which position gets the
 * active padding.
 */
package co.miravio.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.database.model.TabState;
import co.miravio.database.tabstate.TabStateDatabase;
import java.util.Optional;

import com.ralvonix.apiclient.util.Strings;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TabRecyclerAdapter extends RecyclerView.Adapter<TabRecyclerAdapter.TabHolder> {

    private final static String TAG = TabRecyclerAdapter.class.getSimpleName();

    private Context context;
    private final List<TabState> tabStates;
    /**
     * -1 means no tab has been marked active yet.
     */
    private int activeTabIndex = -1;
    private TabRecyclerCallbacks listener;

    public TabRecyclerAdapter(Context context, List<TabState> tabStates, TabRecyclerCallbacks listener) {
        this.context = context;
        this.tabStates = tabStates;
        this.listener = listener;
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View tabView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.tab_preview_card_view, parent, false);

        return new TabHolder(tabView, listener);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        holder.setTabState(tabStates.get(position));
        holder.setActive(context.getResources(), position == activeTabIndex);
    }

    @Override
    public int getItemCount() {
        return tabStates.size();
    }

    /**
     * Returns empty instead of throwing for positions outside the list, such as -1 or size().
     */
    public Optional<TabState> getTabAt(int position) {
        return position < 0 || position >= tabStates.size()
                ? Optional.empty()
                : Optional.of(tabStates.get(position));
    }

    /**
     * Clears and refills the list in place under its monitor, so the same list object is kept.
     */
    public void setTabs(List<TabState> tabs) {
        synchronized (tabStates) {
            tabStates.clear();
            tabStates.addAll(tabs);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the tab with equals and notifies only when something was actually removed.
     */
    public void removeTab(TabState tab) {
        synchronized (tabStates) {
            if (tabStates.remove(tab)) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Indices outside the list are ignored. Example: with tab 2 active, setTabActive(4) rebinds
     * positions 4 and 2, while a repeated setTabActive(4) changes nothing.
     */
    public void setTabActive(int i) {
        // Only the previously and newly active tabs need a redraw
        if (i >= 0 && i < tabStates.size()) {
            int previousActiveIndex = activeTabIndex;
            activeTabIndex = i;

            if (previousActiveIndex != i) {
                notifyItemChanged(i);
                notifyItemChanged(previousActiveIndex);
            }
        }
    }

    public static class TabHolder extends RecyclerView.ViewHolder {

        private TextView tabTitle;
        private View tabTitleBar;
        private View deleteTabIcon;
        private ImageView tabImage;
        private LinearLayout tabPaddingHolder;
        private TabState tabState;

        private TabRecyclerCallbacks listener;

        TabHolder(View itemView, TabRecyclerCallbacks listener) {
            super(itemView);
            this.listener = listener;
            findViews(itemView);
        }

        /**
         * Click listeners are rebuilt on every bind so that a recycled holder reports the tab it
         * currently shows.
         */
        void setTabState(TabState tabState) {
            this.tabState = tabState;
            updateDisplay(tabState);
            initOnClickHandlers(tabState);
        }

        public TabState getTabState() {
            return tabState;
        }

        /**
         * Active cards get a 1 dp inset converted to pixels and truncated, giving 2 px at density
         * 2.0 and 1 px at 1.5; inactive cards get no inset.
         */
        void setActive(Resources resources, boolean isActive) {
            int padding = (int) (isActive ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics()) : 0);
            tabPaddingHolder.setPadding(padding, padding, padding, padding);
        }

        private void findViews(View view) {
            tabPaddingHolder = (LinearLayout) view.findViewById(R.id.tab_preview_card_padding);
            deleteTabIcon = view.findViewById(R.id.delete_tab_icon);
            tabTitle = (TextView) view.findViewById(R.id.tab_title);
            tabTitleBar = view.findViewById(R.id.tab_title_bar);
            tabImage = (ImageView) view.findViewById(R.id.tab_preview_card_image);
        }

        /**
         * The title falls back in this order: the home string for about:blank, then the page
         * title, then the URL, then empty text. Home-page tabs share one of two preview images
         * chosen by privacy; other tabs use an image keyed by their UUID.
         */
        private void updateDisplay(TabState tabState) {
            if ("about:blank".equals(tabState.getUrl())) {
                tabTitle.setText(R.string.home);
            } else if (!Strings.isEmpty(tabState.getTitle())) {
                tabTitle.setText(tabState.getTitle());
            } else if (!Strings.isEmpty(tabState.getUrl())) {
                tabTitle.setText(tabState.getUrl());
            } else {
                tabTitle.setText("");
            }

            Picasso.with(tabImage.getContext())
                    .load(TabStateDatabase.getTabPreviewImagePath(tabImage.getContext(),
                            tabState.isOnHomePage()
                                    ? tabState.isPrivate()
                                    ? "homepage_private"
                                    : "homepage_public"
                                    : tabState.getUuid()))
                    .into(tabImage);

        }

        /**
         * The delete icon reports a removal, and both the title bar and the padded card body
         * report a selection. With a null listener, taps do nothing.
         */
        private void initOnClickHandlers(final TabState tabState) {
            deleteTabIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabRemoved(tabState);
                    }
                }
            });

            final View.OnClickListener onTabSelected = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabSelected(tabState);
                    }
                }
            };

            tabTitleBar.setOnClickListener(onTabSelected);
            tabPaddingHolder.setOnClickListener(onTabSelected);
        }
    }

    public interface TabRecyclerCallbacks {
        void onTabSelected(TabState tabState);
        void onTabRemoved(TabState tabState);
    }
}
