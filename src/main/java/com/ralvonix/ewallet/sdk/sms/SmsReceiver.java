/*
 * Listens for incoming SMS broadcasts and pulls a four-digit code from the end of a message body,
 * handing the first code found to a callback. register creates a receiver for the SMS_RECEIVED
 * action and registers it on the given context. onReceive walks each PDU, blanks non-ASCII
 * characters and then matches the code pattern. The caller holds the returned receiver and is
 * responsible for unregistering it.
 */
package com.ralvonix.ewallet.sdk.sms;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.ralvonix.ewallet.sdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = SmsReceiver.class.getSimpleName();
    /**
     * The pattern needs any text, then a space, then exactly four digits ending the input. "Your
     * code is 1234" yields 1234, while "1234" alone or "code 12345" yields nothing. Since .
     * excludes line breaks and ^ anchors at the start, the code must end the first and only line.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("^.* (\\p{javaDigit}{4})$");
    /**
     * Any character outside 7-bit ASCII is replaced by a space before matching.
     */
    private static final Pattern NON_ASCII_PATTERN = Pattern.compile("[^\\x00-\\x7F]", Pattern.CASE_INSENSITIVE);
    /**
     * With a null listener, onReceive ignores every broadcast.
     */
    private SmsCallback listener;

    public interface SmsCallback {
        void onCodeReceived(String code);
    }

    public SmsReceiver(SmsCallback callback) {
        listener = callback;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static SmsReceiver register(Context context, SmsCallback listener) {
        SmsReceiver receiver = null;
        // The receiver is registered only above KITKAT. On KitKat and older no receiver is created
        // and null is returned, so callers must null-check the result.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            IntentFilter smsIntentFilter = new IntentFilter();
            smsIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

            receiver = new SmsReceiver(listener);
            context.registerReceiver(receiver, smsIntentFilter);
        }
        return receiver;
    }

    /**
     * Extracts a 4-digit token from the end of each received message
     * and passes the first one found to the listener.
     *
     * @param context that gets intent from SmsManager
     * @param intent  that is broadcasted for every new message
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null
                || !"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())
                || listener == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // Raw PDUs arrive under the pdus extra. A long SMS may come as several PDUs, and each one
        // is parsed and matched on its own.
        Object[] pduArr = (Object[]) extras.get("pdus");
        if (pduArr == null) return;
        for (Object pdu : pduArr) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
            String code = null;
            try {
                code = extractCodeFromMessage(message);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // Stopping at the first code means the listener fires at most once per broadcast, even
            // if several parts carry a code.
            if (!StringUtils.isEmpty(code)) {
                listener.onCodeReceived(code);
                break;
            }
        }
    }


    private static String extractCode(String messageBody) throws UnsupportedEncodingException {
        // A message in a non-Latin script still matches, because its letters become spaces while
        // the ASCII " 1234" ending is kept.
        messageBody = NON_ASCII_PATTERN.matcher(messageBody).replaceAll(" ");
        if (!StringUtils.isEmpty(messageBody)) {
            Pattern pattern = CODE_PATTERN;
            Matcher matcher = pattern.matcher(messageBody);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }


    private static String extractCodeFromMessage(SmsMessage message) throws UnsupportedEncodingException {
        // For well-formed text, encoding to UTF-8 and decoding straight back yields the same
        // characters. The checked exception arises because the charset is named by a string.
        byte[] bodyBytes = message.getMessageBody().getBytes("UTF-8");

        String latinGroup = new String(bodyBytes, "UTF-8");
        return extractCode(latinGroup);
    }
}
