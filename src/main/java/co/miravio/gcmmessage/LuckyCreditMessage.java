/*
 * Turns a push message carrying a point value, page index and timestamp into a stored reward. The
 * constructor parses all three string fields up front. invoke then writes one LuckyBrowserReward
 * to the LuckyBrowserDatabase singleton and posts a ProgressChangedEvent on the default EventBus
 * for any subscribers.
 */
package co.miravio.gcmmessage;

import android.content.Context;
import android.os.Bundle;

import co.miravio.database.luckybrowser.LuckyBrowserDatabase;
import co.miravio.database.model.LuckyBrowserReward;
import co.miravio.events.ProgressChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class LuckyCreditMessage extends RichGcmMessage {
    private static final String TAG = LuckyCreditMessage.class.getSimpleName();

    private static final String POINT_VALUE = "point_value";
    private static final String PAGE_INDEX = "page_index";
    private static final String TIMESTAMP = "timestamp";

    private int pointValue;
    private int pageIndex;
    private long timestamp;

    public LuckyCreditMessage(Bundle bundle) {
        super(bundle);
        // Each value arrives as a string; a missing key or non-numeric text makes parsing throw
        // NumberFormatException, so a bad message fails here rather than in invoke.
        pointValue = Integer.parseInt(bundle.getString(POINT_VALUE));
        pageIndex = Integer.parseInt(bundle.getString(PAGE_INDEX));
        timestamp = Long.parseLong(bundle.getString(TIMESTAMP));
    }

    @Override
    public void invoke(Context context) {
        // store reward in database
        LuckyBrowserDatabase db = LuckyBrowserDatabase.getInstance(context);
        // The constructor takes timestamp, page index, then points, which is not the order the
        // fields are declared in.
        LuckyBrowserReward reward = new LuckyBrowserReward(timestamp, pageIndex, pointValue);
        db.recordReward(reward);

        // notify listeners that progress changed
        EventBus.getDefault().post(new ProgressChangedEvent());
    }
}
