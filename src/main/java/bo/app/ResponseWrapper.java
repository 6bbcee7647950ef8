/*
 * Reads the optional "error" object from a response JSON object once, at construction, and keeps
 * an m built from it; getError returns null when the key is missing or not an object, or when
 * building the m throws a JSONException.
 */
package bo.app;

import com.appboy.d.m;
import com.appboy.f.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the error parsed from a response JSON object, if any.
 */
public final class ResponseWrapper {

  private static final String TAG = c.a(ResponseWrapper.class);

  private final m error;

  public ResponseWrapper(JSONObject serverResponseJson) {
    m errorLocal;
    JSONObject responseJson = serverResponseJson.optJSONObject("error");
    if (responseJson != null) {
      try {
        errorLocal = new m(responseJson);
      } catch (JSONException e) {
        c.c(TAG, "Encountered exception processing ResponseError: " + responseJson.toString(), e);
        errorLocal = null;
      }
    } else {
      errorLocal = null;
    }
    error = errorLocal;
  }

  public m getError() {
    return error;
  }
}
