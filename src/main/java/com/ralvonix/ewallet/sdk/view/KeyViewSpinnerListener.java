/*
 * Internal selection listener of KeyViewSpinner that records the chosen key/value pair and
 * forwards events to the user's listener.
 */
package com.ralvonix.ewallet.sdk.view;

import android.view.View;
import android.widget.AdapterView;

class KeyViewSpinnerListener implements AdapterView.OnItemSelectedListener {

    final KeyViewSpinner spinner;

    KeyViewSpinnerListener(KeyViewSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        KeyViewSpinner.KeyedSpinnerAdapter adapter = (KeyViewSpinner.KeyedSpinnerAdapter) adapterView.getAdapter();
        // The pair comes from the adapter by position, because getItem returns only the value and
        // the key would be lost.
        spinner.selectedPair = adapter.getPairAt(i);
        if (spinner.userItemSelectedListener != null)
            spinner.userItemSelectedListener.onItemSelected(adapterView, view, i, l);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
        if (spinner.userItemSelectedListener != null)
            spinner.userItemSelectedListener.onNothingSelected(adapterView);
    }
}
