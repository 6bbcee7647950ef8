/*
 * Handles the set-operator response at the end of the login flow, on the UI thread. A failure
 * shows the error's own message if present, otherwise the generic client error, and hides
 * progress. Success saves the phone number from the server's reply locally, hides progress and
 * closes the login activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.request.operator.SetOperatorRequest;

class LoginVerifyResponseRunnable implements Runnable {
    final LoginVerifyResponseCallback owner;
    final JanaApiResponse response;

    LoginVerifyResponseRunnable(final LoginVerifyResponseCallback owner, final JanaApiResponse response) {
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
            // A successful response must be a SetOperatorResponse or the cast above throws
            // ClassCastException.
            AccountStore.getInstance(owner.activity).savePhoneNumber(setOperatorResponse.getPhoneNumber());
            owner.activity.setProgressVisible(false);
            owner.activity.finish();
        }
    }
}
