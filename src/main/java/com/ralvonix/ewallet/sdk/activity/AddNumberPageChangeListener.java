/*
 * Reacts to add-number pager page changes by relabelling the next button for the new position and
 * saving a view counter built from four string resources, the third chosen by the selected page.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.support.v4.view.ViewPager;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;

class AddNumberPageChangeListener implements ViewPager.OnPageChangeListener {

    final EWalletAddNumberActivity activity;

    AddNumberPageChangeListener(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Scroll callbacks do nothing; only a settled selection updates the button text and
        // records the step counter.
        activity.updateNextButtonText(position);
        //Save counter for step view
        DeviceInfoHelper.saveCounterFromResources(activity,
                new int[]{R.string.k_ewallet,
                        R.string.k_add_number_flow,
                        activity.getStepTitleRes(position),
                        R.string.k_view});
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
