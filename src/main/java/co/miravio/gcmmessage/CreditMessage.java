/*
 * Handles a push message that reports a credit. The constructor parses the numeric fields from the
 * Bundle, and invoke passes the currency amount to the top-up confirmation helper, then posts it
 * as a CreditEvent on the default EventBus.
 */
package co.miravio.gcmmessage;

import android.content.Context;
import android.os.Bundle;

import co.miravio.events.CreditEvent;
import co.miravio.helpers.TopupConfirmationHelper;

import org.greenrobot.eventbus.EventBus;

public class CreditMessage extends RichGcmMessage
{
    private final static String TAG = CreditMessage.class.getSimpleName();

    private final static String BYTE_VALUE = "byte_value";
    private final static String CURRENCY_VALUE = "currency_value";
    private final static String TIMESTAMP = "timestamp";

    private long byteValue;
    private double currencyValue;
    private long timestamp;

    public CreditMessage(Bundle bundle)
    {
        super(bundle);
        // Each value arrives as a string. A missing key gives null and the parse throws, so
        // construction fails on an incomplete bundle.
        this.byteValue = Long.parseLong(bundle.getString(BYTE_VALUE));
        this.currencyValue = Double.parseDouble(bundle.getString(CURRENCY_VALUE));
        this.timestamp = Long.parseLong(bundle.getString(TIMESTAMP));
    }

    @Override
    public void invoke(Context context)
    {
        TopupConfirmationHelper.onTopupReceived(context, this.currencyValue);
        EventBus.getDefault().post(new CreditEvent(this.currencyValue));
    }
}
