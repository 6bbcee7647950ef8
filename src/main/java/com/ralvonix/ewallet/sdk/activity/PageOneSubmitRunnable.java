/*
 * Fills in a received code and requests confirmation, but only while the pager still shows page 1;
 * on any other page the code is dropped.
 */
package com.ralvonix.ewallet.sdk.activity;

class PageOneSubmitRunnable implements Runnable {

    final AddNumberErrorCallback host;
    final String outcome;

    PageOneSubmitRunnable(AddNumberErrorCallback owner, String code) {
        this.host = owner;
        this.outcome = code;
    }

    @Override
    public void run() {
        if (1 == host.activity.viewPager.getCurrentItem()) {
            host.activity.confirmationFragment.setCode(outcome);
            host.activity.onConfirmationRequested();
        }
    }
}
