/*
 * Handles the response of an add-number request on the UI thread for
 * AddNumberSecondResponseCallback. An error shows either the error's own message or the generic
 * client error, then hides progress. On success the number held by the activity is saved locally
 * and the pager moves to its third page.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class AddNumberResultRunnable implements Runnable {
    final AddNumberSecondResponseCallback owner;
    final JanaApiResponse response;

    AddNumberResultRunnable(final AddNumberSecondResponseCallback owner, final JanaApiResponse response) {
        this.owner = owner;
        this.response = response;
    }


    @Override
    public void run() {
        if (!response.isSuccessful()) {
            // process error
            if (response.hasError()) {
                final JanaApiError error = response.getError();
                owner.activity.showMessage(error.getMessageResId());
            } else {
                owner.activity.showMessage(R.string.api_client_error);
            }
            owner.activity.setProgressVisible(false);
        } else {
            // updating local database
            AccountStore.getInstance(owner.activity).savePhoneNumber(new PhoneNumber(owner.activity.phoneNumber));
            // Page index 2 is the third page; passing true asks the pager to animate the scroll.
            owner.activity.viewPager.setCurrentItem(2, true);
            owner.activity.setProgressVisible(false);
        }
    }
}
