/*
 * An event object that carries an optional Balance, which callers test with hasBalance before
 * reading it.
 */
package com.ralvonix.ewallet.sdk.busevent;

import com.ralvonix.ewallet.sdk.database.model.Balance;

public class BalanceUpdatedBusEvent
{

    private Balance balance;

    /**
     * Leaves balance null, so hasBalance returns false for an event built this way.
     */
    public BalanceUpdatedBusEvent()
    {

    }

    public BalanceUpdatedBusEvent(Balance balance)
    {
        this.balance = balance;
    }

    public Balance getBalance()
    {
        return balance;
    }

    public boolean hasBalance()
    {
        return getBalance() != null;
    }
}
