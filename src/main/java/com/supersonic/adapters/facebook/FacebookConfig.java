/*
 * Describes this provider's settings under the name "Facebook": `placementId` is mandatory, while
 * `maxAdsPerIteration` and `appId` are optional. The base `AdapterConfig` drives validation
 * through the overridden hooks. Of these hooks, only `placementId` is checked, and only for being
 * a non-empty string. The optional-field and post-validation hooks are empty.
 */
package com.supersonic.adapters.facebook;

import com.supersonic.mediationsdk.config.AdapterConfig;
import com.supersonic.mediationsdk.config.ValidationCallback;
import com.supersonic.mediationsdk.utils.ErrorFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookConfig extends AdapterConfig {

    private static final String PROVIDER_NAME = "Facebook";

    private final String PLACEMENT_ID = "placementId";
    private final String APP_ID = "appId";

    FacebookConfig() {
        super(PROVIDER_NAME);
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }

    public String getPlacementId() {
        // `optString` gives a default value rather than throwing when the key is absent from the
        // provider settings JSON.
        return mProviderSettings.getSettings().optString(PLACEMENT_ID);
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(PLACEMENT_ID);
        return arrayList;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("maxAdsPerIteration");
        arrayList.add(APP_ID);
        return arrayList;
    }

    @Override
    protected void adapterPostValidation(JSONObject configurations, ValidationCallback callback) {
    }

    @Override
    protected void validateOptionalField(JSONObject configurations, String key, ValidationCallback callback) {
    }

    @Override
    protected void validateMandatoryField(JSONObject configurations, String key, ValidationCallback callback) {
        // Any throwable raised while reading or checking the value marks the key invalid, with an
        // error naming the key and the provider.
        try {
            String value = configurations.optString(key);

            // Keys other than `placementId` pass without any check.
            if (PLACEMENT_ID.equals(key)) {
                validatePlacementId(value, callback);
            }
        } catch (Throwable e) {
            callback.setInvalid(ErrorFactory.buildInvalidKeyValueError(key, PROVIDER_NAME, null));
        }
    }

    private void validatePlacementId(String placementId, ValidationCallback callback) {
        validateNonEmptyString(PLACEMENT_ID, placementId, callback);
    }
}
