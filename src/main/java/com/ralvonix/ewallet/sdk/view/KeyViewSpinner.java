/*
 * Spinner whose rows are laid out by a caller-supplied binder and which reports a String key per
 * row. KeyedSpinnerAdapter turns a map into a fixed list of key/value pairs, and subclasses fill
 * each row in bindView. KeyViewSpinnerListener, attached in init(), copies the chosen pair into
 * selectedPair before passing the event to the listener given to setOnItemSelectedListener, and
 * getKey and getValue read that pair.
 */
package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyViewSpinner extends Spinner {
    
    private static final String TAG = KeyViewSpinner.class.getSimpleName();
    private final AdapterView.OnItemSelectedListener internalListener = new KeyViewSpinnerListener(this);
    Pair selectedPair;
    AdapterView.OnItemSelectedListener userItemSelectedListener;
    
    /**
     * Items are built once in the constructor and no observers are kept, so the row list does not
     * change after creation.
     */
    public static abstract class KeyedSpinnerAdapter implements SpinnerAdapter {
        
        private int layoutResId;
        private List items;
        
        /**
         * Order follows the map's iteration order; position 0 is what setSelectionByKey picks for
         * an empty key.
         */
        public KeyedSpinnerAdapter(Map map, int layoutResId) {
            List list = new LinkedList();
            Set set = map.entrySet();
            for (Object item : set) {
                Map.Entry entry = (Map.Entry) item;
                list.add(new Pair(entry.getKey(), entry.getValue()));
            }

            items = list;
            this.layoutResId=layoutResId;
        }

        // fills the row view with the given item
        public abstract void bindView(Object item, View view);

        /**
         * A view is inflated only when none is recycled; bindView runs on every call and must set
         * each field it uses, since a reused view keeps its old content.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            }
            bindView(getItem(position), convertView);
            return convertView;
        }

        public void registerDataSetObserver(DataSetObserver dataSetObserver) { }
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) { }

        public int getCount() {
            return items.size();
        }

        /**
         * Keys must be Strings, or this cast and KeyViewSpinner.getKey throw ClassCastException.
         */
        public String getKeyAt(int position) {
            return (String)((Pair)items.get(position)).first;
        }

        public Pair getPairAt(int position) {
            return (Pair) items.get(position);
        }

        /**
         * Returns only the value; the key is reached through getKeyAt or getPairAt.
         */
        public Object getItem(int position) {
            return ((Pair)items.get(position)).second;
        }

        public long getItemId(int position) {
            // Every row has id 0, so ids cannot tell rows apart.
            return 0L;
        }

        public boolean hasStableIds() {
            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner and the drop-down rows share one layout and binder.
            return getDropDownView(position, convertView, parent);
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public boolean isEmpty() {
            return items.size() == 0;
        }
    }

    public KeyViewSpinner(Context context) {
        super(context);
        init();
    }

    public KeyViewSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnItemSelectedListener(internalListener);
    }

    @Override
    public void setAdapter(SpinnerAdapter spinnerAdapter) {
        // Subclasses of KeyedSpinnerAdapter pass; any other adapter class throws.
        if (!KeyedSpinnerAdapter.class.isAssignableFrom(spinnerAdapter.getClass()))
            throw new RuntimeException("KeyViewSpinner can only be used with KeyViewSpinner.Adapter");
        else
            super.setAdapter(spinnerAdapter);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.userItemSelectedListener = onItemSelectedListener;
    }

    public String getKey() {
        return selectedPair == null ? null : (String) selectedPair.first;
    }

    public Object getValue() {
        return selectedPair == null ? null : selectedPair.second;
    }

    /**
     * Keys are compared with equals, so the match is exact and case-sensitive; with no match the
     * selection stays as it was.
     */
    public void setSelectionByKey(String preSelectedKey) {
        // if string is empty or null, select the prompt
        if (TextUtils.isEmpty(preSelectedKey)) {
            setSelection(0);
        } else {
            // find and select matching pair
            KeyedSpinnerAdapter adapter = (KeyedSpinnerAdapter) getAdapter();
            for (int i = 0; i < getCount(); i++) {
                try {
                    if (adapter.getKeyAt(i).equals(preSelectedKey)) {
                        setSelection(i);
                        return;
                    }
                } catch (NullPointerException nullPointerException) {
                    // A null key at a position is logged, position 0 is selected and the loop goes
                    // on.
                    Log.e(TAG, nullPointerException.getMessage());
                    setSelection(0);
                }
            }
        }

    }
}
