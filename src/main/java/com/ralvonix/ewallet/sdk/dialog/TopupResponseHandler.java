/*
 * Handles a server reply to the request sent by submitTopup. An unsuccessful reply posts an
 * ErrorToastTask with the error's message resource, or the generic client error when there is no
 * error object, and records a failure counter. A successful reply stores any returned balance and
 * announces it on the bus. It then posts a SuccessRefreshTask and records a success counter.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.content.Context;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.topup.RequestTopupRequest;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.helper.ThreadHelper;

class TopupResponseHandler implements JanaApiResponse.ResponseCallback {

    final TopupConfirmationDialog dialog;
    final Context context;

    TopupResponseHandler(TopupConfirmationDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onResponse(JanaApiResponse response) {

        // Relies on the client passing back the response type of the RequestTopupRequest that was
        // sent.
        RequestTopupRequest.RequestTopupResponse typed =
                (RequestTopupRequest.RequestTopupResponse) response;

        if (!typed.isSuccessful()){

            int errorCode = R.string.api_client_error;
            JanaApiError error = typed.getError();

            if (error != null){
                errorCode = error.getMessageResId();
            }

            ThreadHelper.runOnMainThread(new ErrorToastTask(this, errorCode));

            // Null when the reply carries no error object, so the last counter key is then null.
            String errorName = error != null ? error.getClass().getSimpleName() : null;

            DeviceInfoHelper.saveCounter(
                    context,
                    new String[]{
                            context.getString(R.string.k_ewallet),
                            context.getString(R.string.k_topup_flow),
                            context.getString(R.string.k_failure),
                            dialog.phoneNumber,
                            dialog.product.getProductId(),
                            errorName});
        }
        else {
            Balance newBalance = typed.getBalance();
            // A success without a balance skips the store and bus event but still switches the
            // dialog to success.
            if (newBalance != null){
                AccountStore.getInstance(context).saveBalance(newBalance);
                BusHelper.postOnUiThread(new BalanceUpdatedBusEvent());
            }

            ThreadHelper.runOnMainThread(new SuccessRefreshTask(this));

            DeviceInfoHelper.saveCounter(
                    context,
                    new String[]{
                            context.getString(R.string.k_ewallet),
                            context.getString(R.string.k_topup_flow),
                            context.getString(R.string.k_success),
                            dialog.phoneNumber,
                            dialog.product.getProductId()});
        }
    }


}
