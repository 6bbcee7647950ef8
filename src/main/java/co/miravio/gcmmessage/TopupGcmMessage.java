/*
 * Records a top-up reported by a push message. The constructor keeps the airtime id as text and
 * parses the timestamp, byte value and talk-time value as longs. invoke stores them in the
 * TopupHistoryDatabase singleton as a TopupRecord, then posts a ProgressChangedEvent on the
 * default EventBus.
 */
package co.miravio.gcmmessage;

import android.content.Context;
import android.os.Bundle;

import com.pelsatro.client.constant.RechargeStatus;
import co.miravio.database.model.TopupRecord;
import co.miravio.database.topup.TopupHistoryDatabase;
import co.miravio.events.ProgressChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class TopupGcmMessage extends RichGcmMessage {
    private static final String TAG = TopupGcmMessage.class.getSimpleName();

    private static final String AIRTIME_ID = "airtime_id";
    private static final String TIMESTAMP = "timestamp";
    private static final String BYTE_VALUE = "byte_value";
    private static final String TALKTIME_VALUE = "talktime_value";

    private String airtimeId;
    private long createdAt;
    private long byteValue;
    private long talktimeValue;

    public TopupGcmMessage(Bundle bundle) {
        super(bundle);
        // The id is taken as given and may be null. The three numeric fields throw
        // NumberFormatException when absent or not a number.
        airtimeId = bundle.getString(AIRTIME_ID);
        createdAt = Long.parseLong(bundle.getString(TIMESTAMP));
        byteValue = Long.parseLong(bundle.getString(BYTE_VALUE));
        talktimeValue = Long.parseLong(bundle.getString(TALKTIME_VALUE));
    }

    @Override
    public void invoke(Context context) {
        TopupHistoryDatabase db = TopupHistoryDatabase.getInstance(context);
        // Every record starts as SUBMITTED, whatever the message contains.
        TopupRecord record = new TopupRecord(airtimeId, createdAt, byteValue, talktimeValue, RechargeStatus.SUBMITTED);
        db.recordTopup(record);
        EventBus.getDefault().post(new ProgressChangedEvent());
    }
}
