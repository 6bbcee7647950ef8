/*
 * Two static checks: whether a URL starts with an http or https scheme in any letter case, and
 * whether some installed activity can take an intent.
 */
package alberen.sdk;

import android.content.Context;
import android.content.Intent;

/** Checks for the links an ad page opens outside the WebView. */
public class LinkUtils {

	public static boolean isHttpUrl(String url) {
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public static boolean canHandle(Context context, Intent intent) {
		return intent.resolveActivity(context.getPackageManager()) != null;
	}
}
