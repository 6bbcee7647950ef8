/*
 * Failure callback for the resend request. It keeps the click handler that started the request and
 * takes no action when the request fails.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;

class ResendFailureListener implements JanaApiResponse.FailureCallback {

    final ResendClickListener resendListener;

    ResendFailureListener(ResendClickListener resendListener) {
        this.resendListener = resendListener;
    }

    @Override
    public void onFailure() {

    }
}
