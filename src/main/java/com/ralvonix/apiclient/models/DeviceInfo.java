/*
 * Snapshots build, screen, identifier and telephony details of the device once, in the
 * constructor, into string and int fields whose defaults ("" or -1) remain when a value can't be
 * read. toMap turns the snapshot into a keyed map and adds a hash_code from computeHash, which
 * sums the hashCodes of most fields, so two snapshots with equal values give the same number.
 * Telephony fields behind a permission are read only when ContextCompat reports that permission
 * granted. A SecurityException ends the telephony reads early, leaving the remaining fields at
 * their defaults.
 */
package com.ralvonix.apiclient.models;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvonix.apiclient.util.Strings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfo {
    private String osVersion = "";
    private String androidVersion = "";
    private String versionSdkInt = "";
    private String device = "";
    private String product = "";
    private String brand = "";
    private String display = "";
    private String hardware = "";
    private String buildId = "";
    private String manufacturer = "";
    private String model = "";
    private String serial = "";
    private String user = "";
    private String host = "";
    /**
     * Screen fields start at -1 so an unset size is distinguishable from a real one; the
     * constructor overwrites them from DisplayMetrics.
     */
    private int heightPixels = -1;
    private int widthPixels = -1;
    private int xdpi = -1;
    private int ydpi = -1;
    private String androidId = "";
    private String deviceId = "";
    private String macAddress = "";
    private String deviceSoftwareVersion = "";
    private String line1Number = "";
    private String deviceType = "";
    private String simOperatorName = "";
    private String networkOperatorName = "";

    public DeviceInfo(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        // os.version is a JVM system property; it feeds computeHash but has no key of its own in
        // toMap.
        osVersion = System.getProperty("os.version");
        androidVersion = Build.VERSION.RELEASE;
        versionSdkInt = String.valueOf(android.os.Build.VERSION.SDK_INT);
        device = Build.DEVICE;
        product = Build.PRODUCT;
        brand = Build.BRAND;
        display = Build.DISPLAY;
        hardware = Build.HARDWARE;
        buildId = Build.ID;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        serial = Build.SERIAL;
        user = Build.USER;
        host = Build.HOST;
        androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

        //Use the device metrics to get the screen resolution & density
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        // getMetrics fills the passed object in place, so the size and density fields can be read
        // only after this call.
        defaultDisplay.getMetrics(displayMetrics);
        heightPixels = displayMetrics.heightPixels;
        widthPixels = displayMetrics.widthPixels;
        // Density is a float, and rounding makes it an int, so 320.6 dpi is stored as 321.
        xdpi = Math.round(displayMetrics.xdpi);
        ydpi = Math.round(displayMetrics.ydpi);

        //Get mobile device details. We need permission access to Phone State and SMS or exception
        boolean hasSmsPermission = hasPermission(context, Manifest.permission.READ_SMS);
        boolean hasPhonePermission = hasPermission(context, Manifest.permission.READ_PHONE_STATE);

        // Calls run in order, so if one throws SecurityException, the fields set by earlier calls
        // stay filled while that call's field and all later ones keep their defaults.
        try {
            //Get details from TelephonyManager Service
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            //Get wlan0 network macAddress
            macAddress = getWifiMacAddress();

            // The phone type int is stored only as the label from getPhoneTypeName.
            deviceType = getPhoneTypeName(telephonyManager.getPhoneType());

            networkOperatorName = telephonyManager.getNetworkOperatorName();

            // Device id and software version are read only with READ_PHONE_STATE.
            if (hasPhonePermission) {
                deviceId = telephonyManager.getDeviceId();
                deviceSoftwareVersion = telephonyManager.getDeviceSoftwareVersion();
            }

            // The line number is read when either READ_PHONE_STATE or READ_SMS is granted.
            if (hasPhonePermission || hasSmsPermission) {
                line1Number = telephonyManager.getLine1Number();
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Wraps ContextCompat so callers get a boolean that is true only for PERMISSION_GRANTED.
     */
    private boolean hasPermission(Context context, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Prefers the SIM operator name, falls back to the network operator name, and returns an empty
     * string rather than null when Strings.isNullOrEmpty rejects both.
     */
    public String getCarrierName() {
        if (!Strings.isNullOrEmpty(simOperatorName)) {
            return simOperatorName;
        }

        if (!Strings.isNullOrEmpty(networkOperatorName)) {
            return networkOperatorName;
        }

        return "";
    }

    /**
     * Provide a description for the PhoneType codes.
     */
    private String getPhoneTypeName(int type) {
        // Any code outside the four handled cases keeps the UNKNOWN label.
        String phoneTypeName = "UNKNOWN";
        switch (type) {
            case TelephonyManager.PHONE_TYPE_NONE:
                phoneTypeName = "PHONE_TYPE_NONE";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneTypeName = "PHONE_TYPE_GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneTypeName = "PHONE_TYPE_CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneTypeName = "PHONE_TYPE_SIP";
                break;
        }

        return phoneTypeName;
    }

    /**
     * Get 'wlan0' hardware or mac address for WiFi interface
     */
    private static String getWifiMacAddress() {
        String interfaceName = "wlan0";
        final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

        // Scans every interface for one named wlan0, ignoring case. It returns the formatted
        // address of the first match, or an empty string when that interface reports no hardware
        // address. It returns the fixed default when no interface matches or any exception is
        // thrown.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;

                byte[] macAddressBuff = intf.getHardwareAddress();
                if (macAddressBuff == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macAddressBuff) {
                    // Masking with 0xFF maps the signed byte to 0–255, so a byte of -1 prints as
                    // ff, not ffffffff; no zero padding is added, so bytes 0x0A, 0x1B give a:1b.
                    macAddress.append(Integer.toHexString(b & 0xFF) + ":");
                }

                // Drops the trailing colon; the guard means an empty address array yields an empty
                // string instead of an index error.
                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }
        } catch (Exception ex) {
        }

        return DEFAULT_MAC_ADDRESS;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }


    public String getDevice() {
        return device;
    }


    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Builds a fresh HashMap on each call, with int fields autoboxed as Integer and hash_code
     * computed from the current field values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("android_version", androidVersion);
        map.put("version_sdk_int", versionSdkInt);
        map.put("device", device);
        map.put("product", product);
        map.put("brand", brand);
        map.put("display", display);
        map.put("hardware", hardware);
        map.put("manufacturer", manufacturer);
        map.put("model", model);
        map.put("serial", serial);
        map.put("android_id", androidId);
        map.put("mac_address", macAddress);
        map.put("xdpi", xdpi);
        map.put("ydpi", ydpi);
        map.put("height_pixels", heightPixels);
        map.put("width_pixels", widthPixels);
        map.put("device_id", deviceId);
        map.put("device_software_version", deviceSoftwareVersion);
        map.put("device_type", deviceType);

        map.put("hash_code", computeHash());

        return map;
    }

    /**
     * Includes osVersion, which toMap does not emit, and leaves out buildId, user, host,
     * line1Number and both operator names, so those never change the hash.
     */
    public int computeHash() {
        return hashOf(osVersion, androidVersion, versionSdkInt, device, product, brand,
                display, hardware, manufacturer, model, serial, androidId, macAddress,
                xdpi, ydpi, heightPixels, widthPixels, deviceId, deviceSoftwareVersion,
                deviceType);
    }

    /**
     * Adds each non-null argument's hashCode, wrapping on int overflow, so argument order doesn't
     * matter and nulls count as zero; for example hashOf("a", 2) is 97 + 2 = 99, since an Integer
     * hashes to its value.
     */
    private int hashOf(Object... objects) {
        int hash = 0;

        for (Object o : objects) {
            if (o != null) {
                hash += o.hashCode();
            }
        }

        return hash;
    }
}
