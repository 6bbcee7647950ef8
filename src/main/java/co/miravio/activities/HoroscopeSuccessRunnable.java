/*
 * Runs on the UI thread after a successful fetch. It counts a page-load success, closes the
 * loading dialog, then builds the cards from the newly stored data.
 */
package co.miravio.activities;

import co.miravio.R;
import co.miravio.utilities.ApiClient;

class HoroscopeSuccessRunnable implements Runnable {

    final HoroscopeActivity activity;

    HoroscopeSuccessRunnable(HoroscopeActivity horoscopeActivity) {
        this.activity = horoscopeActivity;
    }

    @Override
    public void run() {
        ApiClient.count(activity, R.string.k2_horoscope_data_fetch,
                R.string.k3_page_load_success);
        activity.hideLoadingState();
        activity.showHoroscope();
    }
}
