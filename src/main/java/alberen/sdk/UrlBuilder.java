/*
 * Puts device, app and publisher values into template text and reads query parameters. build walks
 * a fixed table of placeholder and value pairs and replaces every occurrence of each placeholder;
 * the kind argument decides whether values are URL-encoded.
 */
package alberen.sdk;

import android.net.Uri;
import android.os.Build;

import java.net.URLEncoder;

/** Fills the SDK's placeholders into ad server URLs and ad HTML, and reads URL parameters. */
public class UrlBuilder {

	/**
	 * Replaces {device_id}, {publisher_id}, {zone_id}, {app_package}, {os_version}, {device_make},
	 * {device_model} and {user_agent} with their values; kind "url" URL-encodes them, "html" puts
	 * them in as they are.
	 */
	public static String build(String template, String kind) {
		// The values are read fresh on every call, so {zone_id} takes whichever zone is current at
		// that moment; with no context, {app_package} becomes empty.
		String[][] values = { { "{device_id}", SdkConfig.deviceId }, { "{publisher_id}", SdkConfig.publisherId },
				{ "{zone_id}", SdkConfig.currentZoneId },
				{ "{app_package}", SdkConfig.context == null ? "" : SdkConfig.context.getPackageName() },
				{ "{os_version}", Build.VERSION.RELEASE }, { "{device_make}", Build.MANUFACTURER },
				{ "{device_model}", Build.MODEL }, { "{user_agent}", SdkConfig.platformInfo } };
		String result = template;
		for (String[] value : values) {
			// Replacements happen in table order, so a value that itself contains a later
			// placeholder gets that placeholder replaced too; any kind other than "url" inserts
			// values raw.
			if (result.contains(value[0])) {
				result = result.replace(value[0], kind.equals("url") ? encode(value[1]) : value[1]);
			}
		}
		return result;
	}

	private static String encode(String value) {
		try {
			// Form encoding: a model "Pixel 7" becomes "Pixel+7"; if encoding fails, the raw value
			// is used.
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** The value of the named query parameter, or the whole URL when it has none. */
	public static String getParameter(String url, String name) {
		String value = Uri.parse(url).getQueryParameter(name);
		return value == null ? url : value;
	}
}
