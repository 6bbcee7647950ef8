/*
 * Contract for history entries: a time, plus a title, details and an icon resolved through a
 * Context.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

public interface Transaction {
    long getTransactionTime();

    String getTransactionTitle(Context context);

    String getTransactionDetails(Context context);

    int getIcon(Context context);
}
