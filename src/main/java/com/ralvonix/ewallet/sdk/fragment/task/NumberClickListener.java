/*
 * Handles a tap on one number row by asking the fragment, reached through the binder, to open the
 * edit screen for the number captured when the row was bound.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;

import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class NumberClickListener implements View.OnClickListener {
    final NumberViewBinder binder;
    final PhoneNumber number;

    NumberClickListener(NumberViewBinder binder, PhoneNumber number) {
        this.binder = binder;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        binder.fragment.openEditNumber(number);
    }
}
