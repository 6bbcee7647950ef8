/*
 * Runs on the UI thread after a failed horoscope fetch. It counts a page-load error, closes the
 * loading dialog, then shows the error toast and finishes the activity.
 */
package co.miravio.activities;

import co.miravio.R;
import co.miravio.utilities.ApiClient;

class HoroscopeFailureRunnable implements Runnable {

    final HoroscopeActivity activity;

    HoroscopeFailureRunnable(HoroscopeActivity horoscopeActivity) {
        this.activity = horoscopeActivity;
    }

    @Override
    public void run() {
        ApiClient.count(activity, R.string.k2_horoscope_data_fetch,
                R.string.k3_page_load_error);
        activity.hideLoadingState();
        activity.showErrorToastAndExit();
    }
}
