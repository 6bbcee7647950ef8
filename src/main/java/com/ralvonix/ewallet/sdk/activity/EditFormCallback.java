/*
 * Relays operator-list loading results to the edit-number activity: the loaded operator and circle
 * maps plus the preferred operator and circle go to onOperatorsLoaded, and a load error calls
 * showOperatorFailed.
 */
package com.ralvonix.ewallet.sdk.activity;

import java.util.Map;

import com.ralvonix.ewallet.sdk.helper.OperatorsHelper;

class EditFormCallback implements OperatorsHelper.OperatorsCallback {
    final EWalletEditNumberActivity activity;

    EditFormCallback(final EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOperatorsLoaded(final Map operators, final Map circles, final String preferredOperator,
                                  final String preferredCircle) {
        activity.onOperatorsLoaded(operators, circles, preferredOperator, preferredCircle);
    }

    @Override
    public void onError() {
        activity.showOperatorFailed();
    }
}
