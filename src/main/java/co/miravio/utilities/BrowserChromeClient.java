/*
 * Bridges a WebView tab to the app. Page progress and titles go to the owning TabFragment, titles
 * and URLs of non-private tabs are saved to history and favorites, and favicons are cached per
 * URL. Full-screen video is shown by laying the page's custom view over the activity window in
 * landscape. Image file choosers serve both the older openFileChooser callbacks and
 * onShowFileChooser, and their results reach the page only when the activity forwards its results
 * to handleActivityResult. Requests to open or close windows are posted on the default EventBus.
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
import co.miravio.fragments.TabFragment;
import co.miravio.helpers.LinkCollectionHelper;

import org.greenrobot.eventbus.EventBus;

public class BrowserChromeClient extends WebChromeClient
{
    private static final String TAG = BrowserChromeClient.class.getSimpleName();

    /**
     * handleActivityResult tells the two chooser paths apart only by these request codes.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 2;
    private static final int INPUT_FILE_REQUEST_CODE_LOLLIPOP = 1;

    private FragmentActivity activity;
    private TabFragment tab;
    private ValueCallback<Uri> messageCallback;
    private ValueCallback<Uri[]> filePathCallback;
    private LinkCollectionHelper linkCollectionHelper;

    private View videoView;
    private int screenOrientation;

    public BrowserChromeClient(TabFragment tab)
    {
        this.tab = tab;
        // The activity is read once here, so the tab must already be attached; all later window,
        // orientation and chooser calls use this reference.
        this.activity = tab.getActivity();
        this.linkCollectionHelper = new LinkCollectionHelper(activity);
    }

    public void setLinkCollectionHelper(LinkCollectionHelper linkCollectionHelper)
    {
        this.linkCollectionHelper = linkCollectionHelper;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        tab.onProgressChanged(newProgress);
    }

    @Override
    public Bitmap getDefaultVideoPoster()
    {
        return null;
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        tab.onTitleChanged(title);

        if (!tab.isPrivate())
        {
            // History and favorites are updated on every title received, using the WebView's
            // current URL; private tabs skip both.
            linkCollectionHelper.saveHistoryLink(title, view.getUrl());

            linkCollectionHelper
                    .updateFavorites(activity, title, view.getUrl());
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon)
    {

        if (icon != null)
        {
            // Icons are cached only for a page URL that parses with a host.
            if (view.getUrl() == null)
            {
                return;
            }
            Uri u = Uri.parse(view.getUrl());
            if (u.getHost() != null)
            {
                cacheIcon(icon, u);
            }
        }
    }

    public void cacheIcon(Bitmap icon, Uri u)
    {
        IconsHelper.cacheIcon(icon, activity, u);
    }

    @Override
    public synchronized void onShowCustomView(View view, CustomViewCallback callback)
    {
        // Only one custom view is shown at a time; a second request, or a null view, is dismissed
        // at once through its callback so the page is not left waiting.
        if (view != null && videoView == null)
        {
            videoView = view;
            // The current orientation is saved so onHideCustomView can restore it after forcing
            // landscape.
            screenOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            decor.requestLayout();
        }
        else if (callback != null)
        {
            try
            {
                callback.onCustomViewHidden();
            }
            catch (Exception e)
            {
                Logger.error(TAG, "Error hiding custom view", e);
            }
        }
    }

    @Override
    public synchronized void onHideCustomView()
    {
        if (videoView != null)
        {
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();

            if (decor != null)
            {
                decor.removeView(videoView);
            }
        }
        activity.setRequestedOrientation(screenOrientation);
        // Clearing videoView lets the next onShowCustomView accept a new view.
        videoView = null;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg)
    {
        // A pending callback is answered with null before it is replaced, so the earlier upload
        // request ends as cancelled rather than waiting for a result.
        if (messageCallback != null)
        {
            messageCallback.onReceiveValue(null);
        }
        messageCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null),
                INPUT_FILE_REQUEST_CODE);
    }

    /**
     * The accept type and capture arguments are ignored; every path asks only for images.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
    {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    {
        openFileChooser(uploadMsg);
    }

    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams)
    {
        if (this.filePathCallback != null)
        {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        activity.startActivityForResult(
                chooserIntent, INPUT_FILE_REQUEST_CODE_LOLLIPOP);
        // Returning true tells the WebView that this client owns filePathCallback and will answer
        // it, here through handleActivityResult.
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent)
    {
        boolean success = false;

        // Each branch reports success only when a stored callback consumed the result, then clears
        // it so a late or repeated result is ignored.
        if (requestCode == INPUT_FILE_REQUEST_CODE_LOLLIPOP)
        {
            if (filePathCallback == null)
            {
                // No further result expected
            }
            else
            {
                Uri[] results = null;

                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK)
                {
                    String dataString = intent.getDataString();

                    if (dataString != null)
                    {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }

                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
                success = true;
            }
        }
        else if (requestCode == INPUT_FILE_REQUEST_CODE)
        {
            if (messageCallback == null)
            {
                // No further result expected
            }
            else
            {
                Uri result = resultCode == Activity.RESULT_OK ?
                        intent.getData() :
                        null;

                messageCallback.onReceiveValue(result);
                messageCallback = null;
                success = true;
            }
        }

        return success;
    }

    public interface BrowserChromeCallbacks
    {
        public void onProgressChanged(int newProgress);

        public void onTitleChanged(String title);
    }

    @Override
    public boolean onCreateWindow(WebView view,
            boolean isDialog,
            boolean isUserGesture,
            Message resultMsg)
    {
        // The WebView expects a new WebView to be sent back through resultMsg; the event carries
        // the message to whoever creates the window, and returning true says the window will be
        // created.
        EventBus.getDefault()
                .post(new CreateNewWindowEvent(resultMsg));

        return true;
    }

    @Override
    public void onCloseWindow(WebView view)
    {
        // The event carries no reference to the WebView being closed.
        EventBus.getDefault()
                .post(new CloseWindowEvent());
    }

}
