/*
 * Stand-in for com.mobvista.msdk.MobVistaSDK of the Mobvista SDK, which no registry serves. Only
 * the members this project calls. There is no ad server, so init() has
 * nothing to set up.
 */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
    }
}
