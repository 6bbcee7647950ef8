package co.miravio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.database.LinkCollectionDatabase;

import com.ralvonix.apiclient.util.Strings;

/**
 * This activity is called whenever user wants to edit bookmark title and url
 *
 */

public class EditBookmarkActivity extends BaseZenActivity {

    @Bind (R.id.new_title) TextView titleHolder;
    @Bind (R.id.new_url) TextView urlHolder;

    /**
     * Start empty so a missing extra still compares as an unchanged, empty value.
     */
    String bookmarkURL = "";
    String bookmarkTitle = "";

    /**
     * This is called when the activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);
        ButterKnife.bind(this);

        // Without extras both fields stay empty and the form opens blank.
        if (getIntent().getExtras() != null) {
            bookmarkURL = getIntent().getExtras().getString("bookmark_url", "");
            bookmarkTitle = getIntent().getExtras().getString("bookmark_title", "");
        }

        //Pre-fill the form with existing title and url values to be edited
        titleHolder.setText(bookmarkTitle);
        urlHolder.setText(bookmarkURL);
    }

    /**
     * This function is called on menu item selected
     * @param item current menu item
     * @return true/false depending on user action
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // Clears activities above the parent so Up returns to the existing parent instead
                // of stacking a new one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, upIntent);
            } else {
                onBackPressed();
            }

        //Overflow menu option to save changes is clicked
        } else if (itemId == R.id.save_changes) {
            String newTitle = titleHolder.getText().toString();
            String newUrl = urlHolder.getText().toString();

            //Run through validation before processing inputs further
            if (validateInputs(newTitle, newUrl)) {
                //Close without saving in case there has been no title and url modification on user part
                if (newTitle.equals(bookmarkTitle) && newUrl.equals(bookmarkURL)) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    //If a bookmark already exists show a toast and retain on the same screen
                    if (bookmarkExists(newUrl) && !newUrl.equals(bookmarkURL)) {
                        Toast.makeText(this, getString(R.string.bookmark_already_exists), Toast.LENGTH_SHORT).show();
                    //If bookmark url/title modified but doesn't exist then go ahead and edit the bookmark
                    } else {
                        // The original URL identifies the bookmark to update, since the URL itself
                        // may change.
                        LinkCollectionDatabase.getInstance(this).editBookmark(bookmarkURL, newUrl, newTitle);
                        setResult(RESULT_OK);
                        finish();
                    }
                }

            }
        }

        //Go for default or respective chained action
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * This function runs through basic input checks
     * @param newTitle user entered title
     * @param newUrl user entered url
     * @return true/false depending on the success/failure of validation
     */
    public boolean validateInputs(String newTitle, String newUrl) {

        boolean inputsAreValid = false;

        //Send a toast if title or url is empty
        if (Strings.isEmpty(newTitle)) {
            Toast.makeText(EditBookmarkActivity.this, getString(R.string.bookmark_empty_title_warning), Toast.LENGTH_SHORT).show();
        } else if (Strings.isEmpty(newUrl)) {
            Toast.makeText(EditBookmarkActivity.this, getString(R.string.bookmark_empty_url_warning), Toast.LENGTH_SHORT).show();
        } else {
            inputsAreValid = true;
        }

        return inputsAreValid;
    }

    /**
     * This function determines if particular bookmark exists or not
     * @param newUrl user entered url
     * @return true if a bookmark with this url exists
     */
    public boolean bookmarkExists(String newUrl) {

        return LinkCollectionDatabase.getInstance(this).getBookmarkItem(newUrl, this) != null;
    }

    /**
     * This function is called to oncreate overflow menu options
     * @param menu overflow menu
     * @return true so the menu is displayed
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.edit_bookmark_menu, menu);
        return true;
    }
}
