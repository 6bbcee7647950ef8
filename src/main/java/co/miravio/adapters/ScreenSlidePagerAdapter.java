/*
 * Adapts a list of fragments to a view pager: page n is pages.get(n), and the count is the list's
 * size.
 */
package co.miravio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, one page per fragment in list order.
 */
public class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept by reference. Since notifyDataSetChanged is never called here,
     * changing the list later is not reported to the pager.
     */
    private final List<Fragment> pages;

    public ScreenSlidePagerAdapter(FragmentManager fragmentManager, List<Fragment> pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
