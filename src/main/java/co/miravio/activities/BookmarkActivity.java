/*
 * Bookmark list screen on the link-collection base. It reads bookmarks from
 * LinkCollectionDatabase, offers edit and delete from each row's popup menu, and hides the bottom
 * menu after every data change. Editing opens EditBookmarkActivity with the row's title and URL
 * and reloads the list when that activity returns RESULT_OK. Deleting removes the bookmark by URL
 * and reloads at once.
 */
package co.miravio.activities;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.miravio.R;
import co.miravio.database.LinkCollectionDatabase;

public class BookmarkActivity extends BaseLinkCollectionActivity {
    public static final String BOOKMARK_TITLE = "bookmark_title";
    public static final String BOOKMARK_URL = "bookmark_url";
    /**
     * Request code for the edit screen; onActivityResult and the menu listener both use the
     * literal 1 to match it.
     */
    public static final int EDIT_BOOKMARK_REQUEST = 1;

    @Override
    Cursor getDataCursor() {
        return LinkCollectionDatabase.getInstance(this).getBookmarkCursor();
    }

    @Override
    public void onLinkMenuClick(View v) {
        PopupMenu overflowMenu = new PopupMenu(this, v);
        String type = (String) v.getTag(R.string.menu_link_tag_key);
        // The menu button's parent must be the row layout that holds both page_url and page_title.
        View linkItemLayout = (View) v.getParent();
        String linkUrl = ((TextView) linkItemLayout.findViewById(R.id.page_url)).getText().toString();
        String linkTitle = ((TextView) linkItemLayout.findViewById(R.id.page_title)).getText().toString();
        // The listener keeps the URL and title read when the menu opens, so the menu acts on that
        // row.
        overflowMenu.setOnMenuItemClickListener(new LinkMenuClickListener(type, linkUrl, linkTitle));
        overflowMenu.getMenuInflater().inflate(R.menu.bookmark_link_menu, overflowMenu.getMenu());
        overflowMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the edit request (1) returns RESULT_OK; a cancelled edit changes
        // nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A fresh cursor is read so the edited title or URL shows up in the list.
            handleDataSetChanged(LinkCollectionDatabase.getInstance(this).getBookmarkCursor());
            Toast.makeText(this, getString(R.string.change_saved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getNoItemsText() {
        return getString(R.string.no_bookmark_items);
    }

    @Override
    public void handleDataSetChanged(Cursor c) {
        super.handleDataSetChanged(c);
        // Also runs during the first adapter build in onCreate, so the bottom menu is hidden from
        // the start.
        this.bottomMenu.setVisibility(View.GONE);
    }

    public void deleteBookmarkItem(String linkUrl) {
        LinkCollectionDatabase db = LinkCollectionDatabase.getInstance(this);
        // The bookmark is removed by the URL text shown in the row, then the list is reloaded from
        // a new cursor.
        db.deleteBookmark(linkUrl);
        handleDataSetChanged(db.getBookmarkCursor());
    }

    /**
     * Popup menu handler bound to one row's URL and title.
     */
    class LinkMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        String url;
        String title;

        public LinkMenuClickListener(String type, String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_edit:
                    Intent editIntent = new Intent(BookmarkActivity.this, EditBookmarkActivity.class);
                    editIntent.putExtra(BookmarkActivity.BOOKMARK_TITLE, this.title);
                    editIntent.putExtra(BookmarkActivity.BOOKMARK_URL, this.url);
                    // The request code 1 matches EDIT_BOOKMARK_REQUEST, which onActivityResult
                    // checks before reloading.
                    BookmarkActivity.this.startActivityForResult(editIntent, 1);
                    return true;
                case R.id.menu_delete:
                    BookmarkActivity.this.deleteBookmarkItem(this.url);
                    return true;
                default:
                    // Returning false for other items leaves them to other handlers.
                    return false;
            }
        }
    }
}
