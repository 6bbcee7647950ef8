/*
 * Reacts to a new number being chosen in the top-up spinner. It stores the chosen key as the last
 * selection, then refreshes the product list for it.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final TopupTaskFragment fragment;

    SpinnerSelectionListener(TopupTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The key is read from the spinner rather than from position. This works because the
        // spinner is keyed by number string.
        fragment.saveLastSelectedNumber(fragment.numberSpinner.getKey());
        fragment.refreshProductsForSelection();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
