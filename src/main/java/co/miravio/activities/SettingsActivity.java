/*
 * Builds a fixed list of rows from the four settings section models and shows them in a ListView
 * through an adapter with two view types. Tapping an actionable row runs its onClick. After a
 * click, and again in onResume, the adapter is told its data changed, so every visible row redraws
 * and switch rows read their current state. Header rows use their own layout and can never be
 * tapped; other rows have their title, optional description, divider and optional switch set on
 * every bind.
 */
package co.miravio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.models.settings.SettingsListItem;
import co.miravio.models.settings.SettingsSectionAbout;
import co.miravio.models.settings.SettingsSectionAdvanced;
import co.miravio.models.settings.SettingsSectionBasic;
import co.miravio.models.settings.SettingsSectionSecurity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rows of the settings sections (models/settings). A tap on an actionable row runs its
 * onClick; switch rows show their isSwitchOn state, read again whenever the list is drawn.
 */
public class SettingsActivity extends BaseZenActivity {
    /**
     * View type numbers must run from 0 to getViewTypeCount() minus 1, here 0 and 1, because
     * ListView keeps its pools of recycled views indexed by them.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Kept as a field so the click listener and onResume refresh the same adapter.
     */
    private SettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // This is null when the theme has no action bar, and then no up arrow is shown.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The items are built once per onCreate, and the order they are added is the order on
        // screen.
        adapter = new SettingsAdapter(buildItems());
        ListView list = (ListView) findViewById(R.id.settings_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingsListItem item = adapter.getItem(position);
                // Headers and non-actionable rows ignore taps; the adapter's isEnabled already
                // disables them, so this check is a second guard.
                if (!item.isHeader() && item.isActionable()) {
                    item.onClick(SettingsActivity.this);
                    // Redraws after the click so switch rows show any state the click changed.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rows are grouped under the Header added just before them; adding a row means placing it
     * after its section's Header.
     */
    private List<SettingsListItem> buildItems() {
        List<SettingsListItem> items = new ArrayList<>();
        items.add(new SettingsSectionBasic.Header(this));
        items.add(new SettingsSectionBasic.FullscreenModeItem(this));
        items.add(new SettingsSectionBasic.AutofillFormsItem(this));

        items.add(new SettingsSectionSecurity.Header(this));
        items.add(new SettingsSectionSecurity.ClearCookiesListItem(this));

        items.add(new SettingsSectionAdvanced.Header(this));
        items.add(new SettingsSectionAdvanced.TextOnlyModeItem(this));
        items.add(new SettingsSectionAdvanced.DefaultBrowserItem(this));
        items.add(new SettingsSectionAdvanced.EnableAdBlockingItem(this));

        items.add(new SettingsSectionAbout.Header(this));
        items.add(new SettingsSectionAbout.AppVersionListItem(this));
        items.add(new SettingsSectionAbout.FeedbackListItem(this));
        items.add(new SettingsSectionAbout.ShareZenListItem(this));
        items.add(new SettingsSectionAbout.TopAppsListItem(this));
        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Switches may have changed elsewhere (e.g. full screen from the system bars).
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like Back and returns to the screen beneath, rather than to a fixed
        // parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A static class, so it holds no reference to the activity and takes its inflater from the
     * parent view's context.
     */
    private static class SettingsAdapter extends BaseAdapter {
        private final List<SettingsListItem> items;

        SettingsAdapter(List<SettingsListItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SettingsListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list never changes after construction.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types make ListView hand header views only to header rows and item views only to
            // item rows, so a non-null convertView always has the matching layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes ListView ask isEnabled for each row, which is how headers and inactive
            // rows become untappable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            SettingsListItem item = getItem(position);
            return !item.isHeader() && item.isActionable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingsListItem item = getItem(position);
            // The parent's context is cast to Activity, so the cast fails if the ListView was
            // inflated with any other context.
            LayoutInflater inflater = ((Activity) parent.getContext()).getLayoutInflater();

            if (item.isHeader()) {
                // A recycled header view is reused as is; only its title changes.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.settings_list_header, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.settings_header_title)).setText(item.getTitle());
                return convertView;
            }

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settings_list_item, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.settings_item_title);
            TextView description = (TextView) convertView.findViewById(R.id.settings_item_description);
            SwitchCompat itemSwitch = (SwitchCompat) convertView.findViewById(R.id.settings_item_switch);
            View divider = convertView.findViewById(R.id.settings_item_divider);

            title.setText(item.getTitle());
            // Non-actionable rows are still drawn, but their title shows as disabled.
            title.setEnabled(item.isActionable());
            description.setText(item.getDescription());
            // A null or empty description removes the line entirely, so rows without one are
            // shorter.
            description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
            // The first row of a section gets no divider, since its header already separates it.
            divider.setVisibility(item.isFirstOfSection() ? View.GONE : View.VISIBLE);
            // Both branches set the switch's visibility, because a recycled row may come from a
            // switch row and would otherwise show a stale switch.
            if (item.useSwitchStyle()) {
                itemSwitch.setVisibility(View.VISIBLE);
                // isSwitchOn is read on every bind, so notifyDataSetChanged is enough to show a
                // new state.
                itemSwitch.setChecked(item.isSwitchOn());
            } else {
                itemSwitch.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
