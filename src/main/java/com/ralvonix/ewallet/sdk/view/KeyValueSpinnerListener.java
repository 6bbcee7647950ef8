/*
 * Internal selection listener of KeyValueSpinner: it stores each chosen pair in the spinner, then
 * passes every event on to the user's listener when one is set.
 */
package com.ralvonix.ewallet.sdk.view;

import android.view.View;
import android.widget.AdapterView;

class KeyValueSpinnerListener implements AdapterView.OnItemSelectedListener {

    final KeyValueSpinner spinner;

    KeyValueSpinnerListener(KeyValueSpinner spinner) {
        this.spinner = spinner;
    }
    @Override
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        Object obj = adapterView.getItemAtPosition(i);
        // Every row must be a KeyValuePair; any other item throws here.
        if (!(obj instanceof KeyValueSpinner.KeyValuePair))
            throw new RuntimeException("A value has been selected that is not of class KeyValuePair<K>");
        // Stored before forwarding, so the user listener can already call getKey() and getValue().
        spinner.selectedPair = (KeyValueSpinner.KeyValuePair)obj;
        if (spinner.userItemSelectedListener != null)
            spinner.userItemSelectedListener.onItemSelected(adapterView, view, i, l);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
        if (spinner.userItemSelectedListener != null)
            spinner.userItemSelectedListener.onNothingSelected(adapterView);
    }
}
