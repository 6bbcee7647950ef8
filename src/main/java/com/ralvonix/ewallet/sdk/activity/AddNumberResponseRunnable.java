/*
 * Handles an add-number API response on the UI thread. On failure it shows the error's own message
 * when the response carries one, otherwise the generic client error, and then hides progress. On
 * success it stores the phone number from the server's reply locally and closes the activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.request.operator.SetOperatorRequest;

class AddNumberResponseRunnable implements Runnable {
    final AddNumberResponseCallback owner;
    final JanaApiResponse response;

    AddNumberResponseRunnable(final AddNumberResponseCallback owner, final JanaApiResponse response) {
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
            final SetOperatorRequest.SetOperatorResponse setOperatorResponse = (SetOperatorRequest.SetOperatorResponse) response;
            // The number saved comes from the server's reply, so a successful response here must
            // be a SetOperatorResponse or the cast above throws ClassCastException.
            AccountStore.getInstance(owner.activity).savePhoneNumber(setOperatorResponse.getPhoneNumber());
            owner.activity.setProgressVisible(false);
            owner.activity.finish();
        }
    }
}
