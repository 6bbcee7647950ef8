/*
 * Builds a list dialog for a long press in a page, offering link actions, image actions, or both,
 * depending on the hit type. Labels and their actions go into two parallel lists in the same
 * order, so the index the dialog reports on a click picks the matching Runnable. Nothing is shown
 * when the activity is finishing or when no action applies.
 */
package co.miravio.menus;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Toast;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.helpers.DownloadHelper;
import co.miravio.utilities.ShareEventFactory;
import co.miravio.utilities.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu for a long press on a link or an image in a page. The tab passes the node's "src"
 * (an image's address) first and its "url" (a link's address) second.
 */
public class LongPressMenu {

    public static void show(final BaseTabActivity activity, MotionEvent motionEvent, int hitType,
                            final String imageUrl, final String linkUrl, String linkTitle) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An image inside a link (SRC_IMAGE_ANCHOR_TYPE) counts as both and gives six items; each
        // kind also needs its own address to be non-empty.
        boolean isLink = (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && !TextUtils.isEmpty(linkUrl);
        boolean isImage = (hitType == WebView.HitTestResult.IMAGE_TYPE
                || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && !TextUtils.isEmpty(imageUrl);

        final List<Runnable> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();

        // Each label is added just before its action so the two lists stay aligned.
        if (isLink) {
            labels.add(activity.getString(R.string.open_link_in_new_tab));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    // The activity's current private mode is passed along with the link.
                    activity.getAppBarHelper().searchAndShow(linkUrl, true, activity.isInPrivateMode());
                }
            });
            labels.add(activity.getString(R.string.copy_link));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The link serves as both the clip's label and its text.
                    clipboard.setPrimaryClip(ClipData.newPlainText(linkUrl, linkUrl));
                    Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show();
                }
            });
            labels.add(activity.getString(R.string.share_link));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.startShareActivity(activity, ShareEventFactory.getShareLinkEvent(linkUrl));
                }
            });
        }

        if (isImage) {
            labels.add(activity.getString(R.string.open_image_in_new_tab));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    // The same call as for a link, with the image address in its place.
                    activity.getAppBarHelper().searchAndShow(imageUrl, true, activity.isInPrivateMode());
                }
            });
            labels.add(activity.getString(R.string.download_image));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    DownloadHelper.showDownloadPrompt(activity, imageUrl);
                }
            });
            labels.add(activity.getString(R.string.share_this_image));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.startShareActivity(activity, ShareEventFactory.getShareImageEvent(imageUrl));
                }
            });
        }

        // The list is empty when the hit type is neither kind, or when the matching address is
        // empty.
        if (actions.isEmpty()) {
            return;
        }

        // The title falls back to an address: an image link with no title shows the link url, and
        // a plain image shows its image url.
        String title = !TextUtils.isEmpty(linkTitle) ? linkTitle : (isLink ? linkUrl : imageUrl);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the clicked row's position, and it is valid in actions because
                        // both lists were filled in step.
                        actions.get(which).run();
                    }
                })
                .show();
    }
}
