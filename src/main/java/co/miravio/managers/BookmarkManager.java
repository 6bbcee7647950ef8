/*
 * Saves a URL either as a home-screen launcher shortcut or as a bookmark. addLinkToHomeScreen
 * builds an icon and shows a title dialog; the shortcut is broadcast only after the user confirms
 * a title, and cancelling does nothing. addBookmark writes to LinkCollectionDatabase unless the
 * URL is blank, special or already stored, and reports the outcome in a toast.
 */
package co.miravio.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.ShortcutTitleDialog;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.IconsHelper;
import co.miravio.utilities.StringUtils;
import co.miravio.utilities.ToastMessage;
import co.miravio.utilities.UrlUtils;

/**
 * Manager class to manage bookmarks
 */
public class BookmarkManager {

    /**
     * Broadcast action that asks the launcher to install a shortcut built from the intent extras.
     */
    private static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Adds the given url to the users phones home screen, using an icon generated for it
     *
     * @param activityContext the current context
     * @param title           the users title
     * @param url             the url
     */
    public static void addLinkToHomeScreen(FragmentActivity activityContext, String title, final String url) {
        // A null activity returns before any icon or dialog is made, so nothing is counted either.
        if (activityContext == null) {
            return;
        }
        int size = (int) activityContext.getResources().getDimension(R.dimen.home_page_icon_image_size);
        // The icon is square, with both sides taken from the home_page_icon_image_size dimension.
        final Bitmap icon = IconsHelper.getBitmap(title, url, activityContext, size, size, 32);
        final ShortcutTitleDialog dialog = new ShortcutTitleDialog();
        dialog.setTitle(title);
        dialog.setDrawable(new BitmapDrawable(activityContext.getResources(), icon));
        // The callback uses the application context, not the activity, for the broadcast, counting
        // and toast.
        final Context appContext = activityContext.getApplicationContext();
        final int success = R.string.k3_added_to_home_screen;
        final int homeError = R.string.k2_add_to_homescreen;
        dialog.setShortcutTitleDialogDismissed(new ShortcutTitleDialog.ShortcutTitleDialogDismissed() {
            @Override
            public void onShortcutTitleCancel() {
                //Do Nothing
            }

            @Override
            public void onShortcutTitleSet(String title) {
                Intent shortcutIntent = new Intent(appContext, BrowserActivity.class);
                // Tapping the shortcut opens BrowserActivity with the URL as its intent data.
                shortcutIntent.setData(Uri.parse(url));
                final Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
                addIntent.putExtra("duplicate", false);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                addIntent.setAction(INSTALL_SHORTCUT_ACTION);
                appContext.sendBroadcast(addIntent);
                ApiClient.count(appContext,homeError, success);
                Toast.makeText(appContext, R.string.added_to_home_screen, Toast.LENGTH_SHORT).show();
            }
        });
        DialogManager.showDialog(activityContext, dialog);
        // Counts that the dialog was shown, as distinct from the success count sent after a title
        // is confirmed.
        ApiClient.count(activityContext, homeError, R.string.k3_home_screen_title_dialog_shown);
    }


    public static void addBookmark(Context context, String urlTitle, final String urlString) {
        // Blank or special URLs return silently, with no toast.
        if (StringUtils.isBlank(urlString) || UrlUtils.isSpecialURL(urlString)) {
            return;
        }

        LinkCollectionDatabase database = LinkCollectionDatabase.getInstance(context);

        if (StringUtils.isBlank(urlTitle)) {
            urlTitle = urlString;
        }

        // Duplicates are found by URL only, so an existing bookmark keeps its old title even if a
        // new one is given.
        if (database.getBookmarkItem(urlString, context) == null) {
            database.addBookmark(urlTitle, urlString);
            ToastMessage.show(context, context.getString(R.string.bookmark_added));
        } else {
            ToastMessage.show(context, context.getString(R.string.bookmark_already_exists));
        }
    }
}
