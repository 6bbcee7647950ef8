package com.pelsatro.client.models.experiments;

import com.pelsatro.client.util.MapUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Experiment Data Model.
 */
public class ExperimentData {
    /**
     * These maps are created lazily by their getters; read them through the getters to avoid
     * nulls.
     */
    Map<String, Object> experimentData = null;
    Map<String, Object> experimentMetaData = null;
    Map<String, String> invalidExperimentData = null;

    /**
     * Constructor
     */
    public ExperimentData() {}

    /**
     * Constructor
     *
     * @param experimentData experiment assignment(s)
     */
    public ExperimentData(Map<String, Object> experimentData) {
        this.experimentData = experimentData;
    }

    /**
     * Constructor
     *
     * @param experimentData experiment assignment(s)
     * @param experimentMetaData experiment metadata - Map<String, Object>
     */
    public ExperimentData(Map<String, Object> experimentData, Map<String, Object> experimentMetaData) {
        this.experimentData = experimentData;
        this.experimentMetaData = experimentMetaData;
    }

    /**
     * Constructor
     *
     * @param jsonObject experiment assignments as a JSONObject
     */
    public ExperimentData(JSONObject jsonObject) {
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // getInt may coerce numeric strings or truncate doubles, so not only literal
                    // integers pass.
                    Integer integerVal = jsonObject.getInt(key);
                    getExperimentData().put(key, integerVal);
                }
                catch (JSONException ex) {
                    getInvalidExperimentData().put(key, ex.getMessage());
                }
            }
        }
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // Raw iteration over the assignments; invalid entries are never written out.
        Iterator it = this.getExperimentData().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            try {
                jsonObject.put((String) pair.getKey(), pair.getValue());
            } catch (JSONException e) {
                // entries that cannot be stored are skipped
            }
        }
        return jsonObject;
    }

    /**
     * Get the experiment's variant, if any.
     *
     * @param experimentName the experiment name
     * @return variant for the experiment, default to zero if no experiment or variant assigned
     */
    public Integer getExperimentVariant(String experimentName) {
        // Zero doubles as "not assigned", so a real variant 0 is indistinguishable from a missing
        // experiment.
        Integer variant = 0;

        if (getExperimentData().containsKey(experimentName)) {
            // Values from the map constructors are not checked; a non-Integer value throws
            // ClassCastException here.
            variant = (Integer) getExperimentData().get(experimentName);
        }
        return variant;
    }

    /**
     * Get Experiment Meta Data
     *
     * @return experiment meta data if exists or the empty experiment meta data -- never null
     */
    public Map<String, Object> getExperimentMetaData() {
        if (experimentMetaData == null) {
            experimentMetaData = new HashMap<String, Object>();
        }

        return experimentMetaData;
    }

    /**
     * Get Experiment Metadata Item
     *
     * @param experimentName experiment name
     * @param metadataItemType e.g. String.class
     * @param metadataItemName metadata item name
     * @param <T> metadata item Class
     *
     * @return Experiment Metadata Item value as type T or null if not found.
     */
    public <T> T getExperimentMetadataItem(String experimentName, Class metadataItemType, String metadataItemName) {
        return getExperimentMetadataItem(experimentName, metadataItemType, metadataItemName, null);
    }


    /**
     * Get Experiment Metadata Item
     *
     * @param experimentName experiment name
     * @param metadataItemType e.g. String.class, Integer.class
     * @param metadataItemName metadata item name
     * @param defaultVal default value to return when the experiment has no metadata.
     * @param <T> metadata item Class
     *
     * @return Experiment Metadata Item value as type T, null if the item is not found,
     *         or defaultVal if the experiment has no metadata.
     */
    public <T> T getExperimentMetadataItem(String experimentName, Class metadataItemType, String metadataItemName, T defaultVal) {
        // A metadata entry that is not a Map is treated as absent.
        Map<String, Object> expMetadata = MapUtil.getResponseDataItem(getExperimentMetaData(), Map.class, experimentName);

        if (expMetadata != null) {
            return MapUtil.getResponseDataItem(expMetadata, metadataItemType , metadataItemName);
        }

        return defaultVal;
    }

    /**
     * Get the experiment data
     *
     * @return experiment data
     */
    private Map<String, Object> getExperimentData() {
        if (experimentData == null) {
            experimentData = new HashMap<String, Object>();
        }

        return experimentData;
    }

    /**
     * Get invalid experiment data
     *
     * @return all invalid experiment data
     */
    private Map<String, String> getInvalidExperimentData() {
        if (invalidExperimentData == null) {
            invalidExperimentData = new HashMap<String, String>();
        }

        return invalidExperimentData;
    }

    /**
     * Is the experiment data empty?
     *
     * @return true if it is empty, else false
     */
    public Boolean isEmpty() {
        // Reflects valid assignments only; keys rejected during parsing do not count.
        return getExperimentData().isEmpty();
    }
}
