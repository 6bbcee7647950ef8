/*
 * Shows a toast by handing a ToastMessage to ThreadHelper.runOnUIThread; show drops null contexts
 * and blank messages, and run builds and shows the toast.
 */
package co.miravio.utilities;

import android.content.Context;
import android.widget.Toast;

import co.miravio.helpers.ThreadHelper;

import com.ralvonix.apiclient.util.Strings;

import java.lang.ref.WeakReference;

public class ToastMessage implements Runnable {

    /**
     * Held weakly so a queued toast doesn't keep the context alive; run skips the toast if the
     * context has been collected.
     */
    private WeakReference<Context> contextReference;
    private int toastLength = 0;
    private String message;

    private ToastMessage(Context context, String message, int toastLength) {
        this.contextReference = new WeakReference<>(context);
        this.message = message;
        this.toastLength = toastLength;
    }

    @Override
    public void run() {
        Context context = contextReference.get();
        if (context != null && !Strings.isEmpty(message)) {
            Toast.makeText(context, message, toastLength).show();
        }
    }

    /*
     * ToastMessage requires an UIThread, which can cause problems if this is run
     * on a background Thread.
     */

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int toastLength) {
        if (context == null || StringUtils.isBlank(message)) {
            return;
        }

        // toastLength goes straight to Toast.makeText, so it is expected to be Toast.LENGTH_SHORT
        // or LENGTH_LONG.
        ThreadHelper.runOnUIThread(new ToastMessage(context, message, toastLength));
    }

}
