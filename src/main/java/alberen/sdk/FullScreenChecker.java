/*
 * Reports full screen only when the context SdkConfig holds is an Activity whose window has the
 * full-screen flag set.
 */
package alberen.sdk;

import android.app.Activity;
import android.view.WindowManager;

/** Tells whether the screen the SDK runs over hides the status bar. */
public class FullScreenChecker {

	public static boolean isFullScreen() {
		// An application context, or null, is not an Activity and counts as not full screen.
		if (!(SdkConfig.context instanceof Activity)) {
			return false;
		}
		int flags = ((Activity) SdkConfig.context).getWindow().getAttributes().flags;
		return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
}
