/*
 * Reacts to page changes in the login flow pager. The selected position updates the next button's
 * text and records a view counter built from four string resources, the third being the step title
 * for that position.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.support.v4.view.ViewPager;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;

class LoginPageChangeListener implements ViewPager.OnPageChangeListener {
    final EWalletLoginActivity activity;

    LoginPageChangeListener(final EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.updateNextButtonText(position);
        // The step title resource depends on the position, so each step shown is counted under its
        // own key.
        DeviceInfoHelper.saveCounterFromResources(activity, new int[]{R.string.k_ewallet, R.string.k_reg_flow,
                activity.getStepTitleRes(position), R.string.k_view});
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }
}
