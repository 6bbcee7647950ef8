/*
 * Flattens an array of titled sections into one scrolling list, where each section takes a header
 * row followed by one row per value. Every row inflates the same wrapper with both the header and
 * the value layout inside it, and binding only toggles which half is visible, so any row can be
 * recycled for either kind. The caller's SectionListener fills the content, receiving the visible
 * view and its title or value. For sections of 2 and 3 values the list has 7 rows, with rows 0 and
 * 3 as headers.
 */
package com.ralvonix.ewallet.sdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvonix.ewallet.sdk.R;

public class SectionedAdapter extends RecyclerView.Adapter<SectionedAdapter.SectionViewHolder> {

    private int headerLayout;
    private int valueLayout;
    private Section[] sections;
    private SectionListener listener;

    public static interface SectionListener {
        void onHeaderSelected(View view, String header);
        void onValueSelected(View view, Object value);
    }

    protected class SectionViewHolder extends RecyclerView.ViewHolder {
        private View header, value;

        public SectionViewHolder(View viewGroupRoot) {
            super(viewGroupRoot);
            header = viewGroupRoot.findViewById(R.id.widget_sectioned_recycler_item_header);
            value = viewGroupRoot.findViewById(R.id.widget_sectioned_recycler_item_value);
        }

        public SectionViewHolder(View viewGroupRoot, View header, View value) {
            this(viewGroupRoot);
            this.header = header;
            this.value = value;
        }

        public void showHeader() {
            header.setVisibility(View.VISIBLE);
            value.setVisibility(View.GONE);
        }

        public void showValue() {
            value.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);
        }
    }

    public SectionedAdapter(int headerLayout, int valueLayout, Section[] sections, SectionListener listener) {
        this.headerLayout = headerLayout;
        this.valueLayout = valueLayout;
        // The array is cloned so later changes to the caller's array do not shift rows; the
        // Section objects themselves are shared.
        this.sections = sections.clone();
        this.listener = listener;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Add a wrapper and allot header and valueLayouts in the wrapper
        View item = layoutInflater.inflate(R.layout.ewallet_widget_sectioned_recycler_item, parent, false);
        // Add header
        FrameLayout headerLayableLayout = (FrameLayout) item.findViewById(R.id.widget_sectioned_recycler_item_header);
        // attachToRoot true adds the inflated header layout inside the frame, so the frame is what
        // showHeader hides or shows.
        layoutInflater.inflate(headerLayout, headerLayableLayout, true);
        // Add value
        FrameLayout valueLayableLayout = (FrameLayout) item.findViewById(R.id.widget_sectioned_recycler_item_value);
        layoutInflater.inflate(valueLayout, valueLayableLayout, true);

        return new SectionViewHolder(item, headerLayableLayout, valueLayableLayout);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        int valuePosition = position;
        int sectionStart = 0;

        // Walks the sections with sectionStart holding the header row of the current one. For
        // counts 2 and 3, position 4 skips the first section (0 + 2 < 4, so start becomes 3) and
        // lands on value index 0 of the second.
        for (int i = 0; i < sections.length; i++) {
            // If the position is not within the header boundaries, move on
            if (sectionStart + sections[i].getValueCount() < valuePosition) {
                sectionStart += sections[i].getValueCount() + 1;
                continue;
            }

            // If the position is the first in the section, create a header view for it
            if (valuePosition - sectionStart == 0) {
                String header = sections[i].getTitle();
                holder.showHeader();
                // Called on every bind, including for recycled rows, so the listener gets a view
                // that may still hold an earlier row's content.
                listener.onHeaderSelected(holder.header, header);
            } else {
                Object value = sections[i].getValue(valuePosition - sectionStart - 1);
                holder.showValue();
                listener.onValueSelected(holder.value, value);
            }

            break;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            // The + 1 counts the header, so a section with no values still shows its title row.
            count += section.getValueCount() + 1;
        }
        return count;
    }

    public static class Section {
        private String title;
        private Object[] values;

        public Section(String title, Object[] values) {
            this.title = title;
            this.values = values.clone();
        }

        public int getValueCount() {
            return values.length;
        }

        public String getTitle() {
            return title;
        }

        public Object getValue(int position) {
            // An index past the end gives null; a negative index still throws.
            if (position >= values.length)
                return null;
            return values[position];
        }
    }
}
