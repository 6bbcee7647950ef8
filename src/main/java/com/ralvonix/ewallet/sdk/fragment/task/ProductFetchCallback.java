package com.ralvonix.ewallet.sdk.fragment.task;

import com.ralvonix.ewallet.sdk.helper.ThreadHelper2;
import com.ralvonix.ewallet.sdk.helper.TopupPacksHelper;

class ProductFetchCallback implements TopupPacksHelper.TopupPacksCallback {
    final TopupTaskFragment fragment;

    ProductFetchCallback(TopupTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        ThreadHelper2.runOnMainThread(new ProductsFetchedRunnable(this));
    }

    @Override
    public void onError() {
        ThreadHelper2.runOnMainThread(new ProductsFetchFailedRunnable(this));
    }
}
