/*
 * Supplies a device identifier: the system ANDROID_ID when it is non-empty, otherwise an install
 * identifier kept in preferences. The install identifier is generated from a random UUID the first
 * time it is needed and stored in preferences. It is also written to a file at the external
 * storage root when the write permission is granted and storage is mounted. Reads consult only the
 * preferences copy.
 */
package co.miravio.helpers;

import app.logging.Logger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import co.miravio.utilities.Permissions;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;

/**
 * Helper provider that creates device ID if needed.
 */
public class DeviceIdHelper {
    private static final String TAG = DeviceIdHelper.class.getSimpleName();

    private static final String DEVICE_ID_FILENAME = ".zencache";

    /**
     * Each call queries Settings.Secure again; the install-identifier path is reached only for a
     * null or empty ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

        Logger.debug(TAG, deviceId);

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getInstallDeviceId(context);
        }

        return deviceId;
    }

    /**
     *  Get the install device id, generating and saving one if none is stored.
     */
    private static String getInstallDeviceId(Context context) {
        // load device ID
        String deviceId = loadDeviceId(context);

        // check if device ID is empty
        if (StringUtils.isBlank(deviceId)) {
            // generate new device ID
            deviceId = generateDeviceId();

            // save the device ID
            saveDeviceId(context, deviceId);
        }

        return deviceId;
    }

    private static void saveDeviceId(Context context, String deviceId) {
        // write to preferences
        PreferencesManager.setDeviceId(context, deviceId);

        // backup the device ID
        writeBackupDeviceId(context, deviceId);
    }

    private static String loadDeviceId(Context context) {
        // get device ID from preferences
        String deviceId = PreferencesManager.getDeviceId(context);

        return deviceId;
    }

    private static boolean externalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static void writeBackupDeviceId(Context context, String deviceId) {
        // Skipped silently without the permission or mounted storage; an IOException during the
        // write is logged, not thrown.
        if (!Permissions.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !externalStorageMounted()) {
            return;
        }

        try {
            // Writes the identifier as UTF-8 text and replaces any previous file content.
            Writer out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(getDeviceIdFile()), "UTF-8"));
            out.write(deviceId);
            out.close();
        } catch (IOException ex) {
            Logger.error(TAG, ex.getMessage(), ex);
        }
    }

    private static File getDeviceIdFile() {
        File sdCard = Environment.getExternalStorageDirectory();
        return new File(sdCard, DEVICE_ID_FILENAME);
    }

    /**
     * Packs the UUID's two longs into 16 big-endian bytes and Base64-encodes them without line
     * breaks, giving 24 characters whose last two are padding.
     */
    public static String generateDeviceId() {
        UUID uuid = UUID.randomUUID();

        // generate device ID:
        // 16 bytes
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        byte[] b = new byte[16];
        for (int i = 0; i < 8; i++) {
            byte aByte = (byte) (most >>> (7 - i) * 8);
            b[i] = aByte;
        }
        for (int i = 8; i < b.length; i++) {
            // For i from 8 to 15 the shift count (7 - i) * 8 is negative, and Java uses only its
            // low six bits for a long. So i = 8 gives -8, taken as 56, and i = 15 gives -64, taken
            // as 0, most significant byte first again.
            b[i] = (byte) (least >>> (7 - i) * 8);
        }
        String id = Base64.encodeToString(b, Base64.NO_WRAP);

        return id;
    }
}
