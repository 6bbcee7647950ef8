/*
 * Shows the browsing history list from the link collection database, with the list handling
 * inherited from the base class. The bottom button opens a prompt to clear all history. Each row's
 * popup menu can delete that one entry. After every change a fresh cursor is loaded and passed to
 * handleDataSetChanged, which also hides the bottom menu when the list is empty.
 */
package co.miravio.activities;

import android.database.Cursor;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;

import co.miravio.R;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.dialogs.DeleteAllHistoryPrompt;
import co.miravio.dialogs.DialogManager;

public class HistoryActivity extends BaseLinkCollectionActivity {

    @Override
    public void onBottomButtonClicked(View view) {

        DeleteAllHistoryPrompt deleteAllDataPrompt = new DeleteAllHistoryPrompt();
        DialogManager.showDialog(this, deleteAllDataPrompt);

    }

    @Override
    Cursor getDataCursor() {

        LinkCollectionDatabase database = LinkCollectionDatabase.getInstance(this);

        return database.getHistoryCursor();

    }

    @Override
    public void onLinkMenuClick(View view) {

        PopupMenu popup = new PopupMenu(this, view);

        popup.getMenuInflater().inflate(R.menu.history_link_menu, popup.getMenu());

        // Each row's view carries its link id as a tag under the menu_link_tag_key key; the
        // listener keeps it for the delete action.
        String tag = (String) view.getTag(R.string.menu_link_tag_key);

        popup.setOnMenuItemClickListener(new LinkMenuClickListener(tag));
        popup.show();

    }

    /**
     * Deletes every history row, reloads the list from a new cursor, then clears the WebView
     * cookie store.
     */
    public void onClearHistoryDialogOKPressed() {

        LinkCollectionDatabase database = LinkCollectionDatabase.getInstance(this);

        database.clearAllHistory();

        Cursor historyItems = database.getHistoryCursor();

        handleDataSetChanged(historyItems);

        // Removes cookies for every site in the WebView cookie store, not only sites that appear
        // in the history.
        CookieManager.getInstance().removeAllCookie();

    }

    @Override
    public String getNoItemsText() {
        return getString(R.string.no_history_items);
    }

    @Override
    public void handleDataSetChanged(Cursor linkCollectionCursor) {

        super.handleDataSetChanged(linkCollectionCursor);

        // The bottom menu with the clear-all button shows only while there is at least one row;
        // deleting the last entry hides it.
        if (getAdapter().getItemCount() >= 1) {

            bottomMenu.setVisibility(View.VISIBLE);

        } else {

            bottomMenu.setVisibility(View.GONE);

        }

    }

    /**
     * A non-static inner class, so it can reach the activity's context and handleDataSetChanged.
     */
    class LinkMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        String linkID;

        public LinkMenuClickListener(String linkID) {
            this.linkID = linkID;
        }

        public boolean onMenuItemClick(MenuItem item) {

            boolean resultNotUsed;

            // Only the delete item is handled; any other item returns false and is left
            // unconsumed.
            switch (item.getItemId()) {

                case R.id.menu_delete:

                    LinkCollectionDatabase database = LinkCollectionDatabase.getInstance(HistoryActivity.this);

                    database.deleteHistoryItem(linkID);

                    Cursor historyItems = database.getHistoryCursor();

                    handleDataSetChanged(historyItems);

                    resultNotUsed = true;

                    break;

                default:

                    resultNotUsed = false;

            }

            return resultNotUsed;
        }
    }

}
