/*
 * Snapshots build, settings, Wi-Fi and telephony details of the device into string fields when
 * constructed, and hands them out through getters. Build and Settings values are read
 * unconditionally, while the MAC address, device identifiers and line number are read only when
 * the matching runtime permission has been granted. Telephony constants are turned into readable
 * names by the three ToString helpers, each falling back to UNKNOWN. Nothing is refreshed after
 * construction, so a new instance is needed to see changed network or SIM state. getOperatorName
 * picks between the SIM and network operator names.
 */
package com.pelsatro.client.models;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.ralvonix.lockscreen.sdk.utils.Strings;

/**
 * Wrapper class for Device Info meta-data
 */
public class DeviceInfo {

    /**
     * Every field starts as an empty string, which is what a getter returns when its value was
     * never read; a platform call may still store null in its place.
     */
    private String osVersion = "";

    private String versionCodename = "";
    private String versionIncremental = "";
    private String versionRelease = "";
    private String versionSDKInt = "";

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
     * Read through the ContentResolver without any permission check.
     */
    private String androidId = "";

    /**
     * deviceId and deviceSoftwareVersion need READ_PHONE_STATE and macAddress needs
     * ACCESS_WIFI_STATE; without them they stay empty.
     */
    private String deviceId = "";
    private String macAddress = "";
    private String deviceSoftwareVersion = "";

    /**
     * The telephony fields below are read inside the constructor's try block; a SecurityException
     * there stops the remaining reads, so later fields keep their empty defaults.
     */
    private String lineNumber1 = "";
    private String networkCountryIso = "";
    private String networkOperator = "";
    private String networkOperatorName = "";
    private String networkType = "";
    private String simCountryIso = "";
    private String simOperator = "";
    private String simOperatorName = "";
    private String phoneType = "";
    private String simState = "";

    public DeviceInfo(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        // Read from the Java system properties; System.getProperty returns null when the key is
        // absent.
        osVersion = System.getProperty("os.version");

        versionCodename = Build.VERSION.CODENAME;
        versionIncremental = Build.VERSION.INCREMENTAL;
        versionRelease = Build.VERSION.RELEASE;
        // SDK_INT is an int, so it is stored as its decimal string, e.g. 23 becomes "23".
        versionSDKInt = String.valueOf(Build.VERSION.SDK_INT);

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

        // Read without a permission check, so it is filled even when the permission-gated fields
        // below stay empty.
        androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

        // All three permission checks run before any telephony call so each read below can be
        // gated; READ_SMS only widens access to the line number.
        boolean hasSMSPermission = hasPermission(context, Manifest.permission.READ_SMS);
        boolean hasPhoneStatePermission = hasPermission(context, Manifest.permission.READ_PHONE_STATE);
        boolean hasNetworkStatePermission = hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifiInfo = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (hasNetworkStatePermission) {
                // Read only when ACCESS_WIFI_STATE is granted; otherwise macAddress stays empty.
                macAddress = wifiInfo.getConnectionInfo().getMacAddress();
            }

            if (hasPhoneStatePermission) {
                deviceId = telephonyManager.getDeviceId();
                deviceSoftwareVersion = telephonyManager.getDeviceSoftwareVersion();
            }

            // The line number is read if either READ_PHONE_STATE or READ_SMS is granted.
            if (hasPhoneStatePermission || hasSMSPermission) {
                lineNumber1 = telephonyManager.getLine1Number();
            }

            // These network values have no permission check of their own; if the platform throws
            // SecurityException anyway, the catch below leaves them and everything after them
            // empty.
            networkCountryIso = telephonyManager.getNetworkCountryIso();
            networkOperator = telephonyManager.getNetworkOperator();
            networkOperatorName = telephonyManager.getNetworkOperatorName();
            networkType = networkTypeToString(telephonyManager.getNetworkType());

            // The SIM state is fetched once and used both to gate the SIM reads and to build
            // simState, so the two always agree.
            int simStateDetail = telephonyManager.getSimState();
            // SIM country, operator and operator name are read only when the SIM is ready; in any
            // other state, such as absent or PIN required, they stay empty.
            if (simStateDetail == TelephonyManager.SIM_STATE_READY) {
                simCountryIso = telephonyManager.getSimCountryIso();
                simOperator = telephonyManager.getSimOperator();
                simOperatorName = telephonyManager.getSimOperatorName();
            }

            phoneType = phoneTypeToString(telephonyManager.getPhoneType());
            // Set last, so a SecurityException earlier in the block leaves phoneType and simState
            // empty rather than UNKNOWN.
            simState = simStateToString(simStateDetail);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * True only when ContextCompat reports PERMISSION_GRANTED for the given manifest permission.
     */
    private boolean hasPermission(Context context, String manifestPermission) {
        int permitted = ContextCompat.checkSelfPermission(context, manifestPermission);

        return permitted == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps a TelephonyManager phone-type constant to its constant name; any other value, such as a
     * newer type, gives UNKNOWN.
     */
    private String phoneTypeToString(int phoneType) {
        String phoneTypeString;

        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneTypeString = "PHONE_TYPE_CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneTypeString = "PHONE_TYPE_GSM";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                phoneTypeString = "PHONE_TYPE_NONE";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneTypeString = "PHONE_TYPE_SIP";
                break;
            default:
                phoneTypeString = "UNKNOWN";
                break;
        }

        return phoneTypeString;
    }

    /**
     * Maps the listed SIM states to their constant names; SIM_STATE_UNKNOWN and any state not
     * listed here both give UNKNOWN.
     */
    private String simStateToString(int simState) {
        String simStateString;

        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                simStateString = "SIM_STATE_ABSENT";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                simStateString = "SIM_STATE_NETWORK_LOCKED";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                simStateString = "SIM_STATE_PIN_REQUIRED";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                simStateString = "SIM_STATE_PUK_REQUIRED";
                break;
            case TelephonyManager.SIM_STATE_READY:
                simStateString = "SIM_STATE_READY";
                break;
            default:
                simStateString = "UNKNOWN";
                break;
        }

        return simStateString;
    }

    /**
     * Covers the fifteen network types listed; NETWORK_TYPE_UNKNOWN and any other value give
     * UNKNOWN, so an unlisted newer radio type also reports as UNKNOWN.
     */
    private String networkTypeToString(int networkType) {
        String networkTypeString;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeString = "NETWORK_TYPE_1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeString = "NETWORK_TYPE_CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeString = "NETWORK_TYPE_EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeString = "NETWORK_TYPE_EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeString = "NETWORK_TYPE_EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeString = "NETWORK_TYPE_EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeString = "NETWORK_TYPE_EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeString = "NETWORK_TYPE_GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeString = "NETWORK_TYPE_HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeString = "NETWORK_TYPE_HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeString = "NETWORK_TYPE_HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeString = "NETWORK_TYPE_HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeString = "NETWORK_TYPE_IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeString = "NETWORK_TYPE_LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeString = "NETWORK_TYPE_UMTS";
                break;
            default:
                networkTypeString = "UNKNOWN";
                break;
        }

        return networkTypeString;
    }

    /**
     * Prefers the SIM operator name, which is only filled when the SIM is ready, and falls back to
     * the network operator name; if Strings.isBlank holds for both, returns an empty string.
     * Example: SIM name empty and network name "NetA" gives "NetA".
     */
    public String getOperatorName() {
        String operatorName = "";

        if (!Strings.isBlank(simOperatorName)) {
            operatorName = simOperatorName;
        } else if (!Strings.isBlank(networkOperatorName)) {
            operatorName = networkOperatorName;
        }

        return operatorName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getVersionCodename() {
        return versionCodename;
    }

    public String getVersionIncremental() {
        return versionIncremental;
    }

    public String getVersionRelease() {
        return versionRelease;
    }

    public String getVersionSDKInt() {
        return versionSDKInt;
    }

    public String getDevice() {
        return device;
    }

    public String getProduct() {
        return product;
    }

    public String getBrand() {
        return brand;
    }

    public String getDisplay() {
        return display;
    }

    public String getHardware() {
        return hardware;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getSerial() {
        return serial;
    }

    public String getUser() {
        return user;
    }

    public String getHost() {
        return host;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceSoftwareVersion() {
        return deviceSoftwareVersion;
    }

    /**
     * Empty unless READ_PHONE_STATE or READ_SMS was granted at construction.
     */
    public String getLineNumber1() {
        return lineNumber1;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public String getPhoneType() {
        return phoneType;
    }

    /**
     * One of the names from simStateToString, or empty if the telephony block threw before it ran.
     */
    public String getSimState() {
        return simState;
    }
}
