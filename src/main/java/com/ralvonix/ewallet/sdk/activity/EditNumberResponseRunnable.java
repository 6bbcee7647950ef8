/*
 * Applies an edit-number response on the UI thread. A failure hides processing and toasts the
 * error's own message, or the generic client error when the response has no error object. Success
 * saves the activity's phone number locally, announces the change on the bus and closes the
 * screen.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

class EditNumberResponseRunnable implements Runnable {
    final EditNumberResponseCallback owner;
    final JanaApiResponse response;

    EditNumberResponseRunnable(final EditNumberResponseCallback owner, final JanaApiResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        if (!response.isSuccessful()) {
            // process error
            owner.activity.hideProcessing();
            if (response.hasError()) {
                final JanaApiError error = response.getError();
                owner.activity.showToast(error.getMessageResId());
            } else {
                owner.activity.showToast(R.string.api_client_error);
            }
        } else {
            // updating local database
            AccountStore.getInstance(owner.activity).savePhoneNumber(owner.activity.phoneNumber);
            // The event is posted before finish, so subscribers hear of the saved number while
            // this screen closes.
            BusHelper.postOnUiThread(new PhoneDetailsUpdatedBusEvent());
            owner.activity.finish();
        }
    }
}
