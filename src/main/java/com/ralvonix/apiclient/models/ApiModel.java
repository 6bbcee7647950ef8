/*
 * Contract for serializable API models exposing a key, JSON form and ContentValues.
 */
package com.ralvonix.apiclient.models;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONObject;

public interface ApiModel extends Serializable{

    String getKey();

    JSONObject toJson();

    ContentValues toContentValues();
}
