/*
 * Forwards a click on one product row to the adapter's listener. The listener is read at click
 * time, so one set later still receives the click; with no listener set it only logs a warning.
 */
package com.ralvonix.ewallet.sdk.adapter;

import android.util.Log;
import android.view.View;

import com.ralvonix.ewallet.sdk.database.model.TopupProduct;

class ProductClickListener implements View.OnClickListener {

    final TopupAdapter adapter;
    final TopupProduct product;

    ProductClickListener(TopupAdapter adapter, TopupProduct product) {
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener == null)
            Log.w(TopupAdapter.TAG, "Product selected listener is null");
        else
            adapter.listener.onProductSelected(product);
    }
}
