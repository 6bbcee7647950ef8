/*
 * Response callback for the resend request. It keeps the click handler that started the request,
 * and the response goes unhandled, so the earlier toast is the only feedback.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;

class ResendSuccessListener implements JanaApiResponse.ResponseCallback {

    final ResendClickListener resendListener;

    ResendSuccessListener(ResendClickListener resendListener) {
        this.resendListener = resendListener;
    }

    @Override
    public void onResponse(JanaApiResponse response) {

    }
}
