/*
 * Connects one browser tab's WebView to the hosting activity. It forwards load progress to the
 * tab, records titles in history and favorites, caches favicons, lays full-screen video over the
 * window and runs image file pickers. File choosing takes two steps: the opener methods store
 * WebView's callback and start a chooser for result, and the activity must then pass that result
 * to handleActivityResult, which answers the callback and clears it. New-window and close-window
 * requests are posted on the EventBus for other code to handle.
 */
package co.miravio.utilities;

import app.logging.Logger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import co.miravio.events.CloseWindowEvent;
import co.miravio.events.CreateNewWindowEvent;
import co.miravio.fragments.TabInstance;
import co.miravio.helpers.LinkCollectionHelper;

import org.greenrobot.eventbus.EventBus;

public class ZenChromeClient extends WebChromeClient {

    private static final String TAG = ZenChromeClient.class.getSimpleName();

    /**
     * Taken from the tab at construction. All view additions, orientation changes and chooser
     * launches go through it.
     */
    private FragmentActivity activity;
    private View videoView;
    /**
     * Orientation saved when a custom view is shown and restored when it is hidden.
     */
    private int screenOrientation;
    private TabInstance tab;
    private LinkCollectionHelper linkCollectionHelper;
    /**
     * Pending picker callbacks: one for the Uri[] path and one for the single-Uri openFileChooser
     * path. Each holds at most one request at a time.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> messageCallback;

    /**
     * Request codes 1 and 2 tell the two picker flows apart in handleActivityResult, so the
     * activity must pass them through unchanged.
     */
    private static final int INPUT_FILE_REQUEST_CODE_LOLLIPOP = 1;
    private static final int INPUT_FILE_REQUEST_CODE = 2;

    public ZenChromeClient(TabInstance tab) {
        super();
        this.tab = tab;
        activity = tab.getActivity();
        linkCollectionHelper = new LinkCollectionHelper(activity);
    }

    /**
     * Replaces the helper built in the constructor. Passing null turns off history and favorites
     * recording in onReceivedTitle.
     */
    public void setLinkCollectionHelper(LinkCollectionHelper linkCollectionHelper) {
        this.linkCollectionHelper = linkCollectionHelper;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        tab.onProgressChanged(newProgress);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The history entry and the favorites update both pair the new title with the WebView's
        // current URL.
        if (linkCollectionHelper != null) {
            linkCollectionHelper.saveHistoryLink(title, view.getUrl());
            linkCollectionHelper.updateFavorites(activity, title, view.getUrl());
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // An icon is cached only when there is a bitmap, a URL and a host in that URL.
        if (icon != null && view.getUrl() != null) {
            Uri uri = Uri.parse(view.getUrl());
            if (uri.getHost() != null) {
                cacheIcon(icon, uri);
            }
        }
    }

    public void cacheIcon(final Bitmap icon, final Uri uri) {
        IconsHelper.cacheIcon(icon, activity, uri);
    }

    @Override
    public synchronized void onShowCustomView(View value, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (videoView != null || value == null) {
            // The refused view is reported back as hidden. A failure during that report is only
            // logged and doesn't stop the method.
            if (callback != null) {
                try {
                    callback.onCustomViewHidden();
                } catch (Exception e) {
                    Logger.error(TAG, "Error hiding custom view", e);
                }
            }
            return;
        }

        videoView = value;
        // The current orientation is stored before landscape is forced, so onHideCustomView can
        // restore it.
        screenOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The video is added as a full-size child of the window's decor view, covering the whole
        // activity. The cast assumes that decor view is a FrameLayout.
        FrameLayout videoOverlay = (FrameLayout) activity.getWindow().getDecorView();
        videoOverlay.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoOverlay.requestLayout();
    }

    @Override
    public synchronized void onHideCustomView() {
        if (videoView != null) {
            FrameLayout videoOverlay = (FrameLayout) activity.getWindow().getDecorView();
            if (videoOverlay != null) {
                videoOverlay.removeView(videoView);
            }
        }
        // Restoring the stored orientation and clearing videoView lets the next onShowCustomView
        // call accept a new view.
        activity.setRequestedOrientation(screenOrientation);
        videoView = null;
    }


    /**
     * Any earlier pending request is answered with null before it is replaced, so it isn't left
     * waiting. The chooser offers only openable image content.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMessage) {
        if (messageCallback != null) {
            messageCallback.onReceiveValue(null);
        }

        messageCallback = uploadMessage;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        activity.startActivityForResult(Intent.createChooser(intent, null),
                INPUT_FILE_REQUEST_CODE);
    }

    /**
     * The accept type and capture arguments are ignored, and both overloads behave like the
     * one-argument version.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }


    /**
     * Returning true tells WebView that a chooser was started and that filePathCallback will be
     * answered later from handleActivityResult.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        if (this.filePathCallback != null) {
            // Make sure there is no existing message.
            this.filePathCallback.onReceiveValue(null);
        }

        this.filePathCallback = filePathCallback;

        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // Wraps the GET_CONTENT intent in an ACTION_CHOOSER intent, so the user picks which app to
        // use.
        Intent sendIntent = new Intent(Intent.ACTION_CHOOSER);
        sendIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(sendIntent, INPUT_FILE_REQUEST_CODE_LOLLIPOP);

        return true;
    }

    /**
     * Returns true only when the request code matches a picker flow that has a pending callback.
     * That callback then gets the picked Uri, or null on cancel or missing data, and is cleared so
     * it is answered only once.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean value = false;

        if (requestCode == INPUT_FILE_REQUEST_CODE_LOLLIPOP) {
            if (filePathCallback == null) {
                return false;
            }

            Uri[] result = null;
            if (resultCode == Activity.RESULT_OK) {
                // Only the single data URI is read, so the Uri[] result holds one element or is
                // null.
                String dataString = intent.getDataString();
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }

            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
            value = true;

        } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
            if (messageCallback == null) {
                return false;
            }

            Uri result = null;

            if (resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }

            messageCallback.onReceiveValue(result);
            messageCallback = null;
            value = true;
        }

        return value;
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning true tells WebView that a new window will be supplied. The event subscriber
        // receives resultMsg to complete that step.
        EventBus.getDefault().post(new CreateNewWindowEvent(resultMsg));
        return true;

    }

    @Override
    public void onCloseWindow (WebView window){
        // The posted event carries no reference to the window being closed.
        EventBus.getDefault().post(new CloseWindowEvent());
    }

}
