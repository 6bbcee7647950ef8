/*
 * Base screen that lists links from a Cursor in a RecyclerView and shows a placeholder text when
 * the list is empty. Subclasses supply the cursor, the empty-state text and the per-link menu.
 * This class builds the adapter lazily, updates the placeholder after each data change, and hands
 * a clicked link back to the caller as the activity result. Up navigation returns to a declared
 * parent activity, or acts as Back when there is none.
 */
package co.miravio.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.adapters.LinkCollectionAdapter;

public abstract class BaseLinkCollectionActivity extends BaseZenActivity {
    public static final int CLICKED_LINK = 2;
    public static final String LINK = "link";
    /**
     * Created on the first getAdapter call and reused afterwards.
     */
    private LinkCollectionAdapter linkCollectionAdapter;
    @Bind({R.id.link_card_holder})
    RecyclerView cardsHolder;
    @Bind({R.id.bottom_menu})
    LinearLayout bottomMenu;
    @Bind({R.id.no_items_text})
    TextView noItemsText;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_link_collection);
        // Binding must come before getAdapter below, because the first adapter build calls
        // handleDataSetChanged, which uses noItemsText.
        ButterKnife.bind(this);
        // The fixed-size hint tells RecyclerView that item changes do not resize the list view
        // itself.
        this.cardsHolder.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        this.cardsHolder.setLayoutManager(mLayoutManager);
        this.cardsHolder.setAdapter(getAdapter());
    }

    public void onBottomButtonClicked(View view) {
    }

    public abstract void onLinkMenuClick(View view);

    /**
     * The field is assigned before handleDataSetChanged runs. That method calls getAdapter again,
     * and without the assignment the two would call each other endlessly.
     */
    public LinkCollectionAdapter getAdapter() {
        if (this.linkCollectionAdapter == null) {
            Cursor c = getDataCursor();
            this.linkCollectionAdapter = new LinkCollectionAdapter(this, c);
            // Setting the same cursor again here also sets the empty view on first load, for
            // example showing the placeholder for a cursor with zero rows.
            handleDataSetChanged(c);
        }
        return this.linkCollectionAdapter;
    }

    /**
     * Returns the clicked URL to the caller with result code CLICKED_LINK and closes the
     * activity.
     */
    public void onLinkItemClick(View v) {
        // The clicked view must contain a TextView with id page_url; its text is the link
        // returned.
        String linkStr = ((TextView) v.findViewById(R.id.page_url)).getText().toString();
        Intent linkIntent = new Intent();
        linkIntent.putExtra(LINK, linkStr);
        // The result code is 2, not RESULT_OK, so callers must check CLICKED_LINK to read the
        // link.
        setResult(CLICKED_LINK, linkIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // FLAG_ACTIVITY_CLEAR_TOP reuses the existing parent activity.
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            } else {
                onBackPressed();
            }
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    /**
     * Each reload swaps the adapter's cursor, redraws the list and re-checks the empty view.
     */
    public void handleDataSetChanged(Cursor c) {
        getAdapter().setCursor(c);
        getAdapter().notifyDataSetChanged();
        // Any row hides the placeholder, and zero rows shows it; for example, deleting the last
        // bookmark brings the text back.
        if (getAdapter().getItemCount() >= 1) {
            hideNoItemsView();
        } else {
            showNoItemsView();
        }
    }

    public void showNoItemsView() {
        this.noItemsText.setText(getNoItemsText());
        this.noItemsText.setVisibility(View.VISIBLE);
    }

    public void hideNoItemsView() {
        this.noItemsText.setVisibility(View.GONE);
    }

    /**
     * Text shown in the placeholder when the cursor has no rows.
     */
    abstract String getNoItemsText();

    /**
     * Called once, when the adapter is first built; later reloads pass their own cursor to
     * handleDataSetChanged.
     */
    abstract Cursor getDataCursor();
}
