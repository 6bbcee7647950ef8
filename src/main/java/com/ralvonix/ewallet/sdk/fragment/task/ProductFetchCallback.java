/*
 * Receives the result of a top-up pack fetch and posts ProductsFetchedRunnable or
 * ProductsFetchFailedRunnable to the main thread, so the resulting UI work never runs on the
 * callback's thread.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import com.ralvonix.ewallet.sdk.helper.ThreadHelper;
import com.ralvonix.ewallet.sdk.helper.TopupPacksHelper;

class ProductFetchCallback implements TopupPacksHelper.TopupPacksCallback {
    final TopupTaskFragment fragment;

    ProductFetchCallback(TopupTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        ThreadHelper.runOnMainThread(new ProductsFetchedRunnable(this));
    }

    @Override
    public void onError() {
        ThreadHelper.runOnMainThread(new ProductsFetchFailedRunnable(this));
    }
}
