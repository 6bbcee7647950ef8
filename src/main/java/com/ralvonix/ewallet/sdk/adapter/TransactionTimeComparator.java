/*
 * Orders transactions by time, newest first. Both raw arguments are cast, so a non-Transaction
 * element throws ClassCastException.
 */
package com.ralvonix.ewallet.sdk.adapter;

import com.ralvonix.ewallet.sdk.database.model.Transaction;

import java.util.Comparator;

final class TransactionTimeComparator implements Comparator
{
    @Override
    public int compare(Object o, Object o1) {
        return compareByTime((Transaction) o, (Transaction) o1);
    }

    // Newer transactions sort first
    public int compareByTime(final Transaction x, final Transaction y) {
        final long a = x.getTransactionTime();
        final long b = y.getTransactionTime();
        // For x at 100 and y at 200, b - a is 100, which gives 1, so x sorts after the newer y.
        return (b - a > 0) ? 1 : ((b - a == 0) ? 0 : -1);
    }
};
