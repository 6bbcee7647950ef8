/*
 * Handles a tap on the no-products view by starting a new product fetch for the currently selected
 * number.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final TopupTaskFragment fragment;

    RetryClickListener(TopupTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.fetchProducts();
    }
}
