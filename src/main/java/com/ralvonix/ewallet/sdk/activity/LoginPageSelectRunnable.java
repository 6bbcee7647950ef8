/*
 * Applies an SMS code on the UI thread: the code is filled in and confirmation requested only
 * while the pager shows the confirmation page at index 1; codes arriving on other pages are
 * dropped.
 */
package com.ralvonix.ewallet.sdk.activity;

class LoginPageSelectRunnable implements Runnable {
    final LoginStatusCallback owner;
    final String message;

    LoginPageSelectRunnable(final LoginStatusCallback owner, final String messageText) {
        this.owner = owner;
        this.message = messageText;
    }

    @Override
    public void run() {
        if (1 == owner.activity.viewPager.getCurrentItem()) {
            owner.activity.confirmationFragment.setCode(message);
            owner.activity.onConfirmationRequested();
        }
    }
}
