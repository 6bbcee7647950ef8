/*
 * Feeds a ViewPager with pages taken from a list of TabInstance, each of which supplies its own
 * parent view. instantiateItem attaches that view and returns the TabInstance as the page key,
 * isViewFromObject matches the two, and destroyItem detaches the view again. After removeTab, the
 * caller must call notifyDataSetChanged so that getItemPosition can report the removed tab as
 * gone.
 */
package co.miravio.adapters;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import co.miravio.fragments.TabInstance;

import java.util.ArrayList;

/**
 * Adapter for Tabs
 */
public class TabsAdapter extends PagerAdapter {
    public  ArrayList<TabInstance> tabInstances = new ArrayList<TabInstance>();
    private static final boolean DEBUG = false;
    private static final String TAG = TabsAdapter.class.getSimpleName();

    /**
     * Keeps the caller's list by reference in place of the empty initial list; getTabInstances
     * hands back that same list.
     */
    public TabsAdapter(ArrayList<TabInstance> tabInstances) {
        this.tabInstances = tabInstances;
    }

    public TabInstance getItem(int position) {
        return tabInstances.get(position);
    }

    @Override
    public int getCount() {
        return tabInstances.size();
    }

    public void removeTab(TabInstance tabInstance) {
        tabInstances.remove(tabInstance);
    }

    public ArrayList<TabInstance> getTabInstances() {
        return tabInstances;
    }

    @Override
    public int getItemPosition(Object object) {
        TabInstance tabInstance = (TabInstance) object;
        int position = tabInstances.indexOf(tabInstance);
        // indexOf returns -1 for a tab no longer in the list, which maps to POSITION_NONE so the
        // pager destroys its page; otherwise the tab's current index is returned.
        if (position < 0) {
            return POSITION_NONE;
        } else {
            return position;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(getItem(position).getParentView());
        return getItem(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TabInstance tabInstance = (TabInstance) object;
        container.removeView(tabInstance.getParentView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((TabInstance) object).getParentView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null means no adapter state is saved, which matches the empty restoreState.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

}
