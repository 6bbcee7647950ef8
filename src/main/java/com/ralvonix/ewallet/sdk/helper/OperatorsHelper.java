/*
 * Looks up the operator and circle lists for the device's country and language, along with the
 * operator and circle keys the server matches to a phone number. fetchOperators sends one
 * GetOperatorRequest asynchronously. The response callback and the failure callback both hand off
 * to ResultRunnable on the main thread, which turns a successful response into onOperatorsLoaded
 * and anything else into onError. When no API client is available, onError is reported at once on
 * the caller's thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.request.operator.GetOperatorRequest;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;

import java.util.Map;

/**
 * Loads the operators (and circles) of the user's country, with the ones the server holds for a
 * number.
 */
public class OperatorsHelper {

    public interface OperatorsCallback {
        /**
         * The maps arrive untyped, just as the response returns them. operatorKey and circleKey
         * carry the response's operator and circle ids.
         */
        void onOperatorsLoaded(Map operators, Map circles, String operatorKey, String circleKey);

        void onError();
    }

    /**
     * The callback is called on the main thread, as the screens it serves update their views.
     */
    public static void fetchOperators(Context context, String phoneNumber, OperatorsCallback callback) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            callback.onError();
            return;
        }
        client.sendWithErrorCallback(
                new GetOperatorRequest(CountryHelper.getCountry(context), CountryHelper.getDeviceLanguage(), phoneNumber),
                new OperatorsResponseCallback(callback),
                new OperatorsFailureCallback(callback));
    }

    private static class OperatorsResponseCallback implements JanaApiResponse.ResponseCallback {
        private final OperatorsCallback callback;

        OperatorsResponseCallback(OperatorsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(JanaApiResponse response) {
            ThreadHelper.runOnMainThread(new ResultRunnable(callback, response));
        }
    }

    private static class OperatorsFailureCallback implements JanaApiResponse.FailureCallback {
        private final OperatorsCallback callback;

        OperatorsFailureCallback(OperatorsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure() {
            // A transport failure is passed on as a null response, so ResultRunnable reports it
            // through the same onError path as an unsuccessful reply.
            ThreadHelper.runOnMainThread(new ResultRunnable(callback, null));
        }
    }

    /**
     * Carries the outcome to the main thread; response is null after a failure.
     */
    private static class ResultRunnable implements Runnable {
        private final OperatorsCallback callback;
        private final JanaApiResponse response;

        ResultRunnable(OperatorsCallback callback, JanaApiResponse response) {
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void run() {
            if (response != null && response.isSuccessful()) {
                // This cast requires the response to be the request's own GetOperatorResponse
                // type; any other type throws ClassCastException here.
                GetOperatorRequest.GetOperatorResponse operators = (GetOperatorRequest.GetOperatorResponse) response;
                callback.onOperatorsLoaded(operators.getOperators(), operators.getCircles(),
                        operators.getOperatorId(), operators.getCircleId());
            } else {
                callback.onError();
            }
        }
    }
}
