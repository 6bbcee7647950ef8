/*
 * Handles a top-up call that ended without a usable reply. onFailure posts a FailureToastTask
 * through ThreadHelper.runOnMainThread, which shows the generic error and restores the details
 * view. It then records a failure counter keyed by phone number and product id.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.content.Context;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.helper.ThreadHelper;

class TopupFailureHandler implements JanaApiResponse.FailureCallback {

    /**
     * Read for the counter keys and by FailureToastTask to reach the dialog.
     */
    final TopupConfirmationDialog dialog;
    final Context context;

    TopupFailureHandler(TopupConfirmationDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onFailure() {
        ThreadHelper.runOnMainThread(new FailureToastTask(this));

        // Unlike the response handler's failure counter, this one carries no error name.
        DeviceInfoHelper.saveCounter(
                context,
                new String[]{
                        context.getString(R.string.k_ewallet),
                        context.getString(R.string.k_topup_flow),
                        context.getString(R.string.k_failure),
                        dialog.phoneNumber,
                        dialog.product.getProductId()});
    }


}
