/*
 * Connects OperatorsHelper's callback to SelectOperatorFragment. A successful load passes all four
 * values unchanged to onOperatorsLoaded, and an error switches the screen to its failure view.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import com.ralvonix.ewallet.sdk.helper.OperatorsHelper;

import java.util.Map;

class OperatorLoadCallback implements OperatorsHelper.OperatorsCallback {

    final SelectOperatorFragment fragment;

    OperatorLoadCallback(SelectOperatorFragment operatorFragment) {
        this.fragment = operatorFragment;
    }

    @Override
    public void onOperatorsLoaded(Map operators, Map circles, String operatorKey, String circleKey) {
        fragment.onOperatorsLoaded(operators, circles, operatorKey, circleKey);
    }

    @Override
    public void onError() {
        fragment.showLoadFailed();
    }
}
