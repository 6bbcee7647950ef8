/*
 * Retry button handler that reruns loadOperators, which fetches again or, if data has since
 * arrived, only shows the content.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final SelectOperatorFragment fragment;

    RetryClickListener(SelectOperatorFragment operatorFragment) {
        this.fragment = operatorFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.loadOperators();
    }
}
