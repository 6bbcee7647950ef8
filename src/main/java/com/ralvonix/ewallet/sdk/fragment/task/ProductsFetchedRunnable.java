/*
 * Runnable that, when run, has the fragment held by the given ProductFetchCallback refresh the
 * products offered for selection.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

class ProductsFetchedRunnable implements Runnable {
    final ProductFetchCallback callback;

    ProductsFetchedRunnable(ProductFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.refreshProductsForSelection();
    }
}
