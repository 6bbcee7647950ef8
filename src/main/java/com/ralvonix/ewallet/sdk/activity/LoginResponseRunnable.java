/*
 * Handles the first login step's response on the UI thread. Failures show the error's own message
 * or the generic client error and hide progress. On success the phone number from the server's
 * reply is stored on the activity and passed to the confirmation and operator fragments. The pager
 * then moves to the confirmation page at index 1 with the code field cleared.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.request.user.LoginRequest;

class LoginResponseRunnable implements Runnable {
    final LoginResponseCallback owner;
    final JanaApiResponse response;

    LoginResponseRunnable(final LoginResponseCallback owner, final JanaApiResponse response) {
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
            // Switching to confirmation fragment
            final LoginRequest.LoginResponse loginResponse = (LoginRequest.LoginResponse) response;
            // The server's number replaces what the user typed; LoginRegisterResponseRunnable
            // later saves this field.
            owner.activity.phoneNumber = loginResponse.getPhoneNumber();
            owner.activity.confirmationFragment.setPhone(owner.activity.phoneNumber);
            owner.activity.operatorFragment.setPhoneNumber(owner.activity.phoneNumber);
            owner.activity.viewPager.setCurrentItem(1, true);
            owner.activity.confirmationFragment.clearCode();
            owner.activity.setProgressVisible(false);
        }
    }
}
