/*
 * Click handler that asks the server to send a new confirmation code to the fragment's phone
 * number. It stops without feedback when the number, the context or the API client is missing.
 * Otherwise it shows a toast and sends a LoginRequest with the number, the saved country and the
 * device language. The success and failure listeners each hold a reference back to this handler.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.request.user.LoginRequest;

class ResendClickListener implements View.OnClickListener {

    final PhoneConfirmationFragment phoneFragment;

    ResendClickListener(PhoneConfirmationFragment phoneFragment) {
        this.phoneFragment = phoneFragment;
    }

    @Override
    public void onClick(View view) {
        if (phoneFragment.phone == null) {
            return;
        }

        Context context = phoneFragment.getContext();
        if (context == null) {
            return;
        }

        JanaApiClient apiClient = ApiClientProvider.getClient(context);
        if (apiClient == null) {
            return;
        }

        // Show toast
        Toast.makeText(context, R.string.confirmation_code_sent, Toast.LENGTH_LONG).show();

        // The toast is shown before the request is sent, so it appears whatever the outcome.
        apiClient.sendWithErrorCallback(new LoginRequest(phoneFragment.phone,
                        CountryHelper.getCountry(context),
                        CountryHelper.getDeviceLanguage()),
                new ResendSuccessListener(this),
                new ResendFailureListener(this));
    }
}
