/*
 * Forwards taps on the add-number button to the owning ManageNumberTaskFragment, which opens the
 * add-number screen.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;

class AddNumberClickListener implements View.OnClickListener {
    final ManageNumberTaskFragment fragment;

    AddNumberClickListener(ManageNumberTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openAddNumber();
    }
}
