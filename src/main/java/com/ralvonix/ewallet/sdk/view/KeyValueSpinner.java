/*
 * Spinner whose rows are KeyValuePair objects, so callers can read back a key as well as the text
 * shown. The spinner installs KeyValueSpinnerListener as its real listener; that listener records
 * the chosen pair in selectedPair and then forwards the event to any listener given to
 * setOnItemSelectedListener. KeyValueAdapter builds the rows from a map and treats position 0 as a
 * prompt row that can be coloured or hidden.
 */
package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyValueSpinner extends Spinner {

    private static final String TAG = KeyValueSpinner.class.getSimpleName();

    /**
     * Built with the field, so it exists before init() runs from each constructor.
     */
    private final AdapterView.OnItemSelectedListener internalListener = new KeyValueSpinnerListener(this);
    /**
     * Written only by KeyValueSpinnerListener; null until a first selection is reported.
     */
    KeyValuePair selectedPair;
    AdapterView.OnItemSelectedListener userItemSelectedListener;

    public static class KeyValuePair {
        public final Object key;
        public final CharSequence value;
        public KeyValuePair(Object key, CharSequence value) {
            this.key = key;
            this.value = value;
        }
        public Object getKey() { return key; }
        public CharSequence getValue() { return value; }
        /**
         * The adapter's default rows show this text and setSelection(String) matches against it; a
         * null value reads as an empty string.
         */
        public String toString() {
            if (value != null)
                return value.toString();
            return "";
        }
    }

    public static class KeyValueAdapter extends ArrayAdapter implements SpinnerAdapter {
        /**
         * Keys are compared as key.toString(); while the set is empty, every row is enabled.
         */
        private Set enabledKeys = new HashSet();
        boolean promptHidden;
        public KeyValueAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
            setDefaultDropDownResource();
        }

        protected void setDefaultDropDownResource() {
            super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        public void hidePrompt() {
            promptHidden = true;
        }

        /**
         * Rows follow the map's iteration order, so pass an ordered map when the first entry must
         * be the prompt; each value must be a CharSequence or the cast throws ClassCastException.
         */
        public static KeyValueAdapter fromMap(Context context, Map objects, int resId) {
            List objectsList = new LinkedList();
            Set entrySet = objects.entrySet();
            for (Object item : entrySet) {
                Map.Entry entry = (Map.Entry) item;
                objectsList.add(new KeyValuePair(entry.getKey(), (CharSequence) entry.getValue()));
            }
            return new KeyValueAdapter(context, resId, objectsList);
        }

        /**
         * As fromMap(context, objects, resId), with the prompt row (position 0) drawn in the given
         * colour resource when it is the selected row.
         */
        public static KeyValueAdapter fromMap(Context context, Map objects, int resId, int promptColorRes) {
            KeyValueAdapter adapter = fromMap(context, objects, resId);
            adapter.promptColor = context.getResources().getColor(promptColorRes);
            return adapter;
        }

        /**
         * Colour int read from a resource; null keeps the default drawing and view recycling.
         */
        Integer promptColor;

        public View getView(int position, View view, ViewGroup parent) {
            if (promptColor == null) {
                return super.getView(position, view, parent);
            }
            // A fresh row each time, so the prompt colour never carries over to an item row.
            TextView tv = (TextView) super.getView(position, null, parent);
            if (position == 0) {
                tv.setTextColor(promptColor);
            }
            return tv;
        }

        public View getDropDownView(int position, View view, ViewGroup parent) {
            // The passed view is ignored, so a recycled zero-height placeholder never returns as a
            // normal row.
            TextView tv = (TextView)super.getDropDownView(position, null, parent);
            // the prompt row collapses to nothing once it is hidden
            if (position == 0 && promptHidden) {
                tv = new TextView(getContext());
                tv.setHeight(0);
                tv.setVisibility(View.GONE);
            }
            return tv;
        }

        public boolean isEnabled(int position) {
            // Example: with enabledKeys holding "1", a row keyed Integer 1 is enabled because its
            // toString() is "1".
            return enabledKeys.size() == 0 || (enabledKeys.contains(((KeyValuePair)getItem(position)).getKey().toString()));
        }
    }

    public KeyValueSpinner(Context context) {
        super(context);
        init();
    }

    public KeyValueSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyValueSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Goes to super so the internal listener is attached directly; the overridden setter below
        // would only store it.
        super.setOnItemSelectedListener(internalListener);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        // Stored beside the internal listener instead of replacing it, so selectedPair keeps
        // updating.
        this.userItemSelectedListener = onItemSelectedListener;
    }

    public Object getKey() {
        return selectedPair == null ? null : selectedPair.getKey();
    }

    public CharSequence getValue() {
        return selectedPair == null ? null : selectedPair.getValue();
    }

    /**
     * Matches display text via toString(), i.e. the pair's value, not its key; with no match the
     * selection stays as it was.
     */
    public void setSelection(String str) {
        // if string is empty or null, select the prompt
        if (TextUtils.isEmpty(str)) {
            setSelection(0);
        } else {
            // find and select matching pair
            for (int i = 0; i < getCount(); i++) {
                try {
                    if (str.equals(getItemAtPosition(i).toString())) {
                        setSelection(i);
                        return;
                    }
                } catch (NullPointerException nullPointerException) {
                    // A row that throws here is logged, the prompt is selected and the scan goes
                    // on, so a later match still wins.
                    Log.e(TAG, nullPointerException.getMessage());
                    setSelection(0);
                }
            }
        }

    }

    /**
     * Compares key.toString() with the text, e.g. key Integer 42 matches "42"; the loop stops at
     * the first match.
     */
    public void setSelectionByKey(String key) {
        // if string is empty or null, select the prompt
        if (TextUtils.isEmpty(key)) {
            setSelection(0);
        } else {
            // find and select matching pair
            for (int i = 0; i < getCount(); i++) {
                try {
                    KeyValuePair pair = (KeyValuePair) getItemAtPosition(i);
                    if (pair.getKey().toString().equals(key)) {
                        setSelection(i);
                        return;
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, e.getMessage());
                    setSelection(0);
                }
            }
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter spinnerAdapter) {
        // A null adapter also fails the instanceof test and throws.
        if (!(spinnerAdapter instanceof KeyValueAdapter))
            throw new RuntimeException("You must pass an instance of KeyValueSpinnerAdapter to setAdapter(...)");
        else
            super.setAdapter(spinnerAdapter);
    }
}
