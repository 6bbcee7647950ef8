/*
 * Gives the device's Android id as the SDK's device id, read afresh on each call through a single
 * instance that holds the application context.
 */
package alberen.sdk;

import android.content.Context;
import android.provider.Settings;

/** The device id the SDK puts into its requests: the Android id. */
public class DeviceIdentifier {

	private static DeviceIdentifier instance;
	private final Context context;

	private DeviceIdentifier(Context context) {
		// The application context outlives any activity passed in.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first context fixes the instance; later calls ignore their argument.
	 */
	public static synchronized DeviceIdentifier getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceIdentifier(context);
		}
		return instance;
	}

	public String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing id yields "" rather than null.
		return id == null ? "" : id;
	}
}
