/*
 * Holds the ads of the last response as one field map per ad in parsedMaps, which other SDK code
 * reads. parse turns a JSON array into those maps; fetchResponse is where the raw bytes would come
 * from.
 */
package alberen.sdk;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches and reads the ad server's response. No ad server is reached: fetchResponse answers with
 * no response, which AlberenAdSDK.retrieveData takes as "no fill".
 */
public class AdResponseParser {

	/**
	 * Created lazily; the class keeps no other instance state.
	 */
	private static AdResponseParser instance;

	/** The ads of the last response, one map of its fields per ad. */
	public static ArrayList<HashMap<String, String>> parsedMaps = new ArrayList<HashMap<String, String>>();

	public static synchronized AdResponseParser getInstance() {
		if (instance == null) {
			instance = new AdResponseParser();
		}
		return instance;
	}

	public static String getUserAgent() {
		// The platform's default HTTP agent text, or "" when the property is unset.
		String agent = System.getProperty("http.agent");
		return agent == null ? "" : agent;
	}

	public byte[] fetchResponse(String url) {
		return null;
	}

	/** Reads a JSON array of ad objects into parsedMaps, each field as text. */
	public void parse(InputStream stream) throws Exception {
		// The whole stream is read as text first; anything but a JSON array throws and parsedMaps
		// keeps its previous list.
		JSONArray ads = new JSONArray(DisplayAds.readStream(stream));
		ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = ad.keys(); keys.hasNext();) {
				String key = keys.next();
				// optString gives numbers, booleans and nested objects as their JSON text.
				map.put(key, ad.optString(key));
			}
			maps.add(map);
		}
		// Swapped in only after every ad parsed, so readers never see a half-filled list.
		parsedMaps = maps;
	}
}
