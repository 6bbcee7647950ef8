/*
 * Reads network details, and SIM details when a SIM is ready, from TelephonyManager once in the
 * constructor and keeps them as strings. toMap exposes them under fixed keys along with a
 * hash_code from computeHash. computeHash sums the fields' hashCodes, so equal snapshots hash
 * equally. No permission check is made here.
 */
package com.ralvonix.apiclient.models;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class NetworkInfo {
    private String simCountryIso = "";
    private String simOperator = "";
    private String simOperatorName = "";
    private String networkCountryIso = "";
    private String networkOperator = "";
    private String networkOperatorName = "";
    private String networkType = "";

    /**
     * All reads happen here, so a later network change is seen only by a new instance.
     */
    public NetworkInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        //Network Information
        networkCountryIso = telephonyManager.getNetworkCountryIso();
        networkOperator = telephonyManager.getNetworkOperator();
        networkOperatorName = telephonyManager.getNetworkOperatorName();
        // The raw network type int is kept only as its label from getNetworkTypeName.
        networkType = getNetworkTypeName(telephonyManager.getNetworkType());

        //SIM information if available
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simCountryIso = telephonyManager.getSimCountryIso();
            simOperator = telephonyManager.getSimOperator();
            simOperatorName = telephonyManager.getSimOperatorName();

        }
    }

    /**
     * Provide a description for the NETWORK_TYPE codes
     */
    private String getNetworkTypeName(int type) {
        // Each listed code maps to a label with the same constant name; for example
        // NETWORK_TYPE_LTE gives "NETWORK_TYPE_LTE", while any code without a case returns
        // UNKNOWN.
        String networkTypeName = "UNKNOWN";

        switch (type) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeName = "NETWORK_TYPE_CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeName = "NETWORK_TYPE_EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeName = "NETWORK_TYPE_EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeName = "NETWORK_TYPE_EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeName = "NETWORK_TYPE_GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeName = "NETWORK_TYPE_HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeName = "NETWORK_TYPE_HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeName = "NETWORK_TYPE_HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeName = "NETWORK_TYPE_UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeName = "NETWORK_TYPE_EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeName = "NETWORK_TYPE_EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeName = "NETWORK_TYPE_HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeName = "NETWORK_TYPE_IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeName = "NETWORK_TYPE_LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeName = "NETWORK_TYPE_1xRTT";
                break;
        }

        return networkTypeName;
    }

    /**
     * A new map is built on each call, and its hash_code is computed from the same fields at that
     * moment.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        //Sim Information
        map.put("sim_country_iso", simCountryIso);
        map.put("sim_operator", simOperator);
        map.put("sim_operator_name", simOperatorName);

        //Network Information
        map.put("network_country_iso", networkCountryIso);
        map.put("network_operator", networkOperator);
        map.put("network_operator_name", networkOperatorName);
        map.put("network_type", networkType);

        map.put("hash_code", computeHash());

        return map;
    }

    public int computeHash() {
        return hashOf(simCountryIso, simOperator, simOperatorName, networkCountryIso,
                networkOperator, networkOperatorName, networkType);
    }

    /**
     * Sums non-null hashCodes with int wrap-around, so a null adds nothing and the result ignores
     * argument order; swapping the values of two fields leaves the hash unchanged.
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
