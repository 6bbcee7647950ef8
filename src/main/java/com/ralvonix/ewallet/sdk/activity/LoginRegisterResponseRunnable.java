/*
 * Completes the login flow from the user-confirmation response, on the UI thread. An error shows
 * its own message, and a DeviceAlreadyRegistered error also navigates back; other failures show
 * the generic client error, and progress is hidden in every failure case. On success it stores the
 * session token, user id and currency code, starts syncing the FCM token, saves the phone number
 * locally and as the last login number, and marks the user logged in. It then either closes the
 * activity or moves to the operator selection page.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.DeviceAlreadyRegistered;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.AccountHelper;
import com.ralvonix.ewallet.sdk.helper.AppInfo;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;
import com.ralvonix.ewallet.sdk.request.user.ConfirmUserRequest;
import com.ralvonix.ewallet.sdk.util.PreferenceHelper;

class LoginRegisterResponseRunnable implements Runnable {
    final LoginRegisterResponseCallback owner;
    final JanaApiResponse response;

    LoginRegisterResponseRunnable(final LoginRegisterResponseCallback owner, final JanaApiResponse response) {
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
                // isAssignableFrom also matches subclasses of DeviceAlreadyRegistered; the message
                // is shown before going back.
                if (DeviceAlreadyRegistered.class.isAssignableFrom(error.getClass())) {
                    owner.activity.onBackPressed();
                }
            } else {
                owner.activity.showMessage(R.string.api_client_error);
            }
            owner.activity.setProgressVisible(false);
        } else {
            final ConfirmUserRequest.ConfirmUserResponse confirmUserResponse = (ConfirmUserRequest.ConfirmUserResponse) response;
            // The entered code is cleared so the confirmation page starts empty if it is shown
            // again.
            owner.activity.confirmationFragment.clearCode();
            AppInfo.setSessionToken(owner.activity, confirmUserResponse.getSessionToken());
            AppInfo.setUserId(owner.activity, confirmUserResponse.getUserId());
            AccountHelper.setCurrencyCode(owner.activity, confirmUserResponse.getCurrencyCode());
            // Called only after the session token and user id have been stored above.
            FcmTokenHelper.syncFcmTokenAsync(owner.activity);
            // updating local database
            AccountStore.getInstance(owner.activity).savePhoneNumber(new PhoneNumber(owner.activity.phoneNumber));
            PreferenceHelper.putString(owner.activity, "com.ralvonix.ewallet.sdk.LAST_LOGIN_NUMBER", owner.activity.phoneNumber);
            AccountHelper.markLoggedIn(owner.activity);
            // When the server requires an operator choice, the activity stays open on page index 2
            // with progress hidden; otherwise login is complete and the activity closes.
            if (!confirmUserResponse.isOperatorSelectionRequired()) {
                owner.activity.finish();
            } else {
                // Switching to operator selection fragment
                owner.activity.viewPager.setCurrentItem(2, true);
                owner.activity.setProgressVisible(false);
            }
        }
    }
}
