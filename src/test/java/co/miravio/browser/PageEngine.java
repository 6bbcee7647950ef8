/*
 * Robolectric shadow for WebView that answers a long press and a page save from plain fields and a
 * URL read. pressOn must set the node first; requestFocusNodeHref later copies it into the
 * message. saveWebArchive fetches the last loaded url into the named file and reports through the
 * callback.
 */
package co.miravio.browser;

import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView engine's part that Robolectric's WebView leaves out, played as the engine does it:
 * the node under a long press (requestFocusNodeHref fills the message's "url", "src" and "title"
 * and sends it) and saving the shown page as an archive file.
 */
@Implements(WebView.class)
public class PageEngine extends ShadowWebView {
    /**
     * Null until pressOn sets them; requestFocusNodeHref then puts nulls in the bundle.
     */
    private String link;
    private String src;
    private String title;

    /** The user's finger rests on this node: its hit type, link address, image address and title. */
    public void pressOn(int hitType, String link, String src, String title) {
        this.link = link;
        this.src = src;
        this.title = title;
        // The hit result's extra is src when one is given, else link: an image inside a link
        // reports the image address.
        setHitTestResult(createHitTestResult(hitType, src != null ? src : link));
    }

    @Implementation
    protected void requestFocusNodeHref(Message hrefMsg) {
        hrefMsg.getData().putString("url", link);
        hrefMsg.getData().putString("src", src);
        hrefMsg.getData().putString("title", title);
        // The message must carry a target handler for sendToTarget to deliver it.
        hrefMsg.sendToTarget();
    }

    @Implementation
    protected void saveWebArchive(String filename, boolean autoname, ValueCallback<String> callback) {
        try (InputStream in = new URL(getLastLoadedUrl()).openStream();
             FileOutputStream out = new FileOutputStream(filename)) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the whole page into memory in 4096-byte chunks before anything is written to
            // the file.
            for (int n; (n = in.read(buf)) > 0; ) page.write(buf, 0, n);
            out.write(page.toByteArray());
            callback.onReceiveValue(filename);
        } catch (Exception e) {
            callback.onReceiveValue(null);
        }
    }
}
