/*
 * Shows the private or the public tab list as a horizontal, snapping RecyclerView of tab previews,
 * themed by the private flag in the arguments. Tapping a card makes that tab active, reports it
 * and closes the preview activity; swiping a card up or down removes the tab; a fling that snaps
 * onto a card makes it active without closing. TabsManager holds the tabs, while the adapter gets
 * its lists at creation and in reloadTabs, and an activity implementing TabsViewPagerListener is
 * told of selections and removals.
 */
package co.miravio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.miravio.R;
import co.miravio.activities.TabsPreviewActivity;
import co.miravio.adapters.SpacerItemDecoration;
import co.miravio.adapters.TabRecyclerAdapter;
import co.miravio.database.model.TabState;
import co.miravio.helpers.TabRecyclerSnapHelper;
import co.miravio.listeners.TabsViewPagerListener;
import co.miravio.managers.TabsManager;
import co.miravio.utilities.ApiClient;
import java.util.Optional;

public class TabPreviewFragment extends Fragment implements TabRecyclerAdapter.TabRecyclerCallbacks, TabRecyclerSnapHelper.TabRecyclerSnapCallbacks {

	private static final String PRIVATE_KEY = "isPrivate";

	private boolean isPrivate;
	/**
	 * Null when the host activity does not implement TabsViewPagerListener; each use checks for
	 * that.
	 */
	private TabsViewPagerListener listener;
	private RecyclerView tabsRecycler;
	private TabRecyclerAdapter tabRecyclerAdapter;

	public static TabPreviewFragment newInstance(boolean isPrivate) {
		final Bundle args = new Bundle();
		args.putBoolean(PRIVATE_KEY, isPrivate);
		final TabPreviewFragment tabPreviewFragment = new TabPreviewFragment();
		tabPreviewFragment.setArguments(args);
		return tabPreviewFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isPrivate = getArguments().getBoolean(PRIVATE_KEY);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof TabsViewPagerListener) {
			listener = (TabsViewPagerListener) context;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The theme applies through a cloned inflater with a themed context, so only this
		// fragment's views use the private or normal preview theme.
		final int themeId = isPrivate ? R.style.TabsPreviewTheme_Private : R.style.TabsPreviewTheme;
		final LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), themeId));
		tabsRecycler = (RecyclerView) themedInflater.inflate(R.layout.fragment_tab_preview, container, false);
		initRecycler();
		return tabsRecycler;
	}

	private void initRecycler() {
		final LinearLayoutManager tabLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		tabsRecycler.setLayoutManager(tabLayoutManager);

		// Set horizontal margin
		tabsRecycler.addItemDecoration(new SpacerItemDecoration(1,
				getResources().getDimensionPixelSize(R.dimen.tab_preview_page_margin_horizontal)));

		if (isPrivate) {
			// An empty private list gets one new private tab before the adapter is built; the
			// public list has no such step.
			if(TabsManager.getPrivateTabsCount() == 0) {
				TabsManager.newTab(getContext(), isPrivate);
			}
			tabRecyclerAdapter = new TabRecyclerAdapter(getContext(), TabsManager.getPrivateTabs(), this);
		} else {
			tabRecyclerAdapter = new TabRecyclerAdapter(getContext(), TabsManager.getPublicTabs(), this);
		}

		tabsRecycler.setAdapter(tabRecyclerAdapter);

		Optional<TabState> activeTab = TabsManager.getActiveTab(getContext(), isPrivate);
		if (activeTab.isPresent()) {
			// The tab's index serves as its adapter position, both to scroll it into view and to
			// mark it active.
			tabsRecycler.scrollToPosition(activeTab.get().getIndex());
			tabRecyclerAdapter.setTabActive(activeTab.get().getIndex());
		}

		// Zero drag directions disable reordering, matching onMove returning false; only vertical
		// swipes act.
		ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN) {
			@Override
			public boolean onMove(RecyclerView recyclerView,
								  RecyclerView.ViewHolder viewHolder,
								  RecyclerView.ViewHolder target) {
				return false;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
				// Only TabHolder items carry a tab, so swiping any other holder does nothing.
				if (TabRecyclerAdapter.TabHolder.class.isAssignableFrom(viewHolder.getClass())) {
					final TabRecyclerAdapter.TabHolder tabHolder = (TabRecyclerAdapter.TabHolder) viewHolder;
					onTabRemoved(tabHolder.getTabState());
				}
			}
		};

		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(swipeCallback);
		mItemTouchHelper.attachToRecyclerView(tabsRecycler);

		// Hook up snapping with touch flinging so that the snapped tab becomes the active one.
		new TabRecyclerSnapHelper(Optional.of(this)).attachToRecyclerView(tabsRecycler);
	}

	@Override
	public void onTabSelected(TabState tab) {
		ApiClient.count(getContext(), new int[]{ R.string.k2_tabs, R.string.k3_tab_selected });
		TabsManager.setActiveTab(getContext(), tab);
		if (listener != null) {
			listener.onTabSelected(tab);
		}
		// The result code tells the caller of the preview activity that a tab was chosen; closing
		// uses a fade transition.
		getActivity().setResult(TabsPreviewActivity.RESULT_TAB_SELECTED);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onTabRemoved(TabState tab) {
		// The tab leaves the manager first, then the adapter, then the listener is told.
		TabsManager.removeTab(getContext(), tab);
		tabRecyclerAdapter.removeTab(tab);
		if (listener != null) {
			listener.onTabRemoved(tab);
		}
	}

	/**
	 * Refreshes the adapter from the manager's current list for this fragment's mode.
	 */
	public void reloadTabs() {
		if(isPrivate)
			tabRecyclerAdapter.setTabs(TabsManager.getPrivateTabs());
		else
			tabRecyclerAdapter.setTabs(TabsManager.getPublicTabs());
	}

	@Override
	public void onSnapViewCalculated(View snapView) {
		// A missing snap view, an unplaced view (negative position), an index with no tab or a
		// detached fragment all leave the active tab unchanged.
		if (snapView != null) {
			final int index = tabsRecycler.getLayoutManager().getPosition(snapView);

			if (index >= 0) {
				Optional<TabState> tabState = tabRecyclerAdapter.getTabAt(index);
				if (tabState.isPresent()) {
					final Context context = getContext();
					if (context != null) {
						TabsManager.setActiveTab(context, tabState.get());
						tabRecyclerAdapter.setTabActive(index);
					}
				}
			}
		}
	}
}
