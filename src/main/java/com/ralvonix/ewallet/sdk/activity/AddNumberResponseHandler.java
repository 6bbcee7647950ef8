/*
 * Applies an add-number API result to the activity on the UI thread. On failure it shows the
 * attached API error's message, or the generic client error when none is attached, and hides
 * progress. On success it stores the returned phone number, hands it to the confirmation and
 * operator fragments, animates the pager to page 1 and clears any earlier code.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.request.user.AddNumberRequest;

class AddNumberResponseHandler implements Runnable {

    final AddNumberRequestCallback callback;
    final JanaApiResponse apiResponse;

    AddNumberResponseHandler(AddNumberRequestCallback callerCallback, JanaApiResponse response) {
        this.callback = callerCallback;
        this.apiResponse = response;
    }

    @Override
    public void run() {
        if (!apiResponse.isSuccessful()) {
            if (apiResponse.hasError()) {
                JanaApiError apiError = apiResponse.getError();
                callback.activity.showMessage(apiError.getMessageResId());
            }
            else {
                callback.activity.showMessage(R.string.api_client_error);
            }
            callback.activity.setProgressVisible(false);
        }
        else {
            // The cast depends on a successful response being an AddNumberResponse; phoneNumber is
            // stored on the activity first because both fragments read it from there.
            AddNumberRequest.AddNumberResponse callerResponse =
                    (AddNumberRequest.AddNumberResponse) apiResponse;
            callback.activity.phoneNumber = callerResponse.getPhoneNumber();
            callback.activity.confirmationFragment.setPhone(callback.activity.phoneNumber);
            callback.activity.operatorFragment.setPhoneNumber(callback.activity.phoneNumber);
            // Page 1 is the confirmation step, so clearCode runs after the switch and the user
            // starts with an empty code field.
            callback.activity.viewPager.setCurrentItem(1, true);
            callback.activity.confirmationFragment.clearCode();
            callback.activity.setProgressVisible(false);
        }
    }
}
