/*
 * Runs daily maintenance: refreshes the GCM token, cleans the cache, prunes history items, updates
 * the Google ad id and vacuums the tab-state database, in that order. It is scheduled once every
 * 24 hours with a four-hour flex window and reports that it should run immediately. It returns 0
 * whatever the steps do.
 */
package co.miravio.periodicjob;

import android.content.Context;

import co.miravio.database.LinkCollectionDatabase;
import co.miravio.database.tabstate.TabStateDatabase;
import co.miravio.helpers.CacheHelper;
import co.miravio.helpers.GcmHelper;
import co.miravio.helpers.GoogleAdIdHelper;

public class DailyPeriodicJob extends BasePeriodicJob {

    @Override
    public int execute(Context context) {
        GcmHelper.setupGcmToken(context);
        CacheHelper.periodicallyCleanCache(context);
        LinkCollectionDatabase db = LinkCollectionDatabase.getInstance(context);
        db.pruneHistoryItems();

        GoogleAdIdHelper.updateGoogleAdId(context);
        TabStateDatabase.getInstance(context).vacuum(context);
        return 0;
    }

    @Override
    long getPeriod() {
        return 60 * 60 * 24; // 1x per day
    }

    @Override
    long getFlex() {
        // 14,400 seconds of flex.
        return 60 * 60 * 4; // +/- 4 hours
    }

    @Override
    String getTag() {
        return PeriodicJobType.DAILY_PERIODIC_JOB.toString();
    }

    @Override
    public boolean shouldRunImmediately() {
        return true;
    }
}
