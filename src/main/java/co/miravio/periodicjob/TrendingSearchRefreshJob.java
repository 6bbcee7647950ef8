/*
 * Reloads trending searches through TrendingSearchHelper every two hours, logging each run. With
 * the base one-hour flex, it asks to run immediately and always returns 0.
 */
package co.miravio.periodicjob;

import android.content.Context;
import android.util.Log;

import co.miravio.helpers.TrendingSearchHelper;

public class TrendingSearchRefreshJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        Log.d("TrendingSearchRefresh", "running..");
        TrendingSearchHelper.loadTrendingSearches(context);
        return 0;
    }

    @Override
    long getPeriod() {
        // 7,200 seconds.
        return 1 * 60 * 60 * 2; // once every 2 hours
    }

    @Override
    String getTag() {
        return PeriodicJobType.TRENDING_SEARCH_REFRESH_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }
}
