package com.pelsatro.client.models;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A model that can be stored in the local DB and later sent to the API in a batch, tagged by its
 * batch type.
 */
public interface Batchable extends Serializable {
    /**
     * Bundles the model with its own client-side metadata for batch sending to the API
     *
     * @return Model as a JSON object, ready for batching
     */
    JSONObject asBatchedJSON();

    /**
     * Batch type of the calling model for distinguishing in batch sending
     *
     * @return Batch type
     */
    String batchType();

    /**
     * Returns Content Values to push to DB
     *
     * @return Content Values
     */
    ContentValues getContentValues();
}
