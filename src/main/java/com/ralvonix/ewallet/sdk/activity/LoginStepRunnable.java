/*
 * Runnable that, when run, calls the login activity's showMessage with the step value it was
 * given.
 */
package com.ralvonix.ewallet.sdk.activity;

class LoginStepRunnable implements Runnable {

    final EWalletLoginActivity activity;
    final int step;

    LoginStepRunnable(EWalletLoginActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        activity.showMessage(step);
    }
}
