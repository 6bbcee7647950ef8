/*
 * Resolves a phone number to a display name by querying the contacts provider's PhoneLookup filter
 * URI for that single column.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * Looks up the name the user saved for a phone number.
 */
public class ContactHelper {

    /**
     * Null when the number is not among the contacts, or contacts may not be read.
     */
    public static String getContactName(Context context, String phoneNumber) {
        // Checked before querying, because the contacts provider throws a SecurityException
        // without READ_CONTACTS.
        if (TextUtils.isEmpty(phoneNumber)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Uri.encode escapes characters such as '+' and spaces, so the number stays one path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Several contacts may share a number; the first row wins, and the finally closes the
            // cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
