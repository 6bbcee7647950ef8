/*
 * Runnable that, when run, has the fragment reached through ProductFetchCallback show its
 * no-products state.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

class ProductsFetchFailedRunnable implements Runnable {
    final ProductFetchCallback callback;

    ProductsFetchFailedRunnable(ProductFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showNoProducts();
    }
}
