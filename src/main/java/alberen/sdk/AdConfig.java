/*
 * Holds the columns of one chosen ad as a single text map that the ad screens read through named
 * getters and write into through a few setters. AdDatabase.load replaces the whole map, so values
 * set while showing one ad never carry over to the next. All reads and writes go through the
 * synchronized get and set, so screens and the loader may use it from different threads.
 */
package alberen.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad that AdDatabase.countAds picked last: its stored columns by name, plus the values that
 * the screens set while they show it. A value the ad does not carry reads as "" (or the default
 * given below).
 */
public class AdConfig {

	/**
	 * Created lazily on first getInstance and kept for the life of the process.
	 */
	private static AdConfig instance;
	/**
	 * Column name to value; empty values count as missing in get.
	 */
	private final HashMap<String, String> values = new HashMap<String, String>();

	public static synchronized AdConfig getInstance() {
		if (instance == null) {
			instance = new AdConfig();
		}
		return instance;
	}

	/** Replaces the current ad with the given stored columns. */
	synchronized void load(Map<String, String> columns) {
		values.clear();
		values.putAll(columns);
	}

	synchronized void clear() {
		values.clear();
	}

	/**
	 * An empty string is treated like an absent key, so a stored "" yields the fallback, e.g.
	 * adFlag "" reads as "true".
	 */
	private synchronized String get(String key, String fallback) {
		String value = values.get(key);
		return value == null || value.length() == 0 ? fallback : value;
	}

	private String get(String key) {
		return get(key, "");
	}

	private synchronized void set(String key, String value) {
		values.put(key, value);
	}

	/**
	 * "320" gives 320; "" or any non-number gives -2.
	 */
	private int getInt(String key) {
		try {
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return -2; // WRAP_CONTENT: the ad names no size
		}
	}

	/**
	 * Each getter reads the column named in its own call, whatever the getter's name:
	 * getAdHtmlCache returns the ad id, getAdCode the click URL, getBannerUrl and getAdFolderPath
	 * the cached path, getAdHtml the click trackers, getAdBaseUrl the impression URL, getEventUrl
	 * the pixel URL and getCloseUrl the end URL.
	 */
	public String getAdId() { return get("adId"); }
	public String getAdHtmlCache() { return get("adId"); }
	public String getAdType() { return get("adType"); }
	public String getAdFormat() { return get("adFormat"); }
	public String getPosition() { return get("placement"); }
	public String getAdTitle() { return get("adTitle"); }
	public String getAdLabel() { return get("adLabel"); }
	public String getSkinName() { return get("adName"); }
	public String getAdTheme() { return get("adTheme"); }
	public String getCtaText() { return get("ctaText"); }
	public String getCreativeId() { return get("creativeId"); }
	public String getAdCode() { return get("clickUrl"); }
	public String getClickUrl() { return get("clickUrl"); }
	public String getLandingUrl() { return get("landingUrl"); }
	public String getIconUrl() { return get("iconUrl"); }
	public String getImageUrl() { return get("imageUrl"); }
	public String getVideoUrl() { return get("videoUrl"); }
	public String getMediaUrl() { return get("mediaUrl"); }
	public String getBannerUrl() { return get("cachedPath"); }
	public String getAdFolderPath() { return get("cachedPath"); }
	public String getTemplateUrl() { return get("htmlUrl"); }
	public String getAdHtml() { return get("clickTrackers"); }
	public String getAdBaseUrl() { return get("impressionUrl"); }
	public String getImpressionUrl() { return get("impressionUrl"); }
	public String getTrackingUrl() { return get("trackingUrl"); }
	public String getEventUrl() { return get("pixelUrl"); }
	public String getCloseUrl() { return get("endUrl"); }
	public String getAdDescription() { return get("adDescription"); }
	public String getAdRating() { return get("adRating"); }
	public String getAdCategory() { return get("adCategory"); }
	public String getAdAdvertiser() { return get("adAdvertiser"); }
	public String getAdCampaignId() { return get("adCampaignId"); }
	public String getAudioTag() { return get("adHeadline"); }
	public String getFooter() { return get("adBody"); }
	public String getVendorTag() { return get("adBrand"); }
	public String getCarrierCode() { return get("adCountry"); }
	public String getConnectionType() { return get("adRegion"); }
	public String getClickableFlag() { return get("adFlag", "true"); }
	public String getAudioDelay() { return get("audioDelay"); }
	/**
	 * With no timeout column the text default held in SdkConfig is returned.
	 */
	public String getDefaultDuration() { return get("timeout", SdkConfig.displayDurationText); }
	public String getRefreshTime() { return get("refreshTime"); }
	public String getVideoUrlMode() { return get("videoUrlMode", "true"); }
	/**
	 * Returned as the text "true" or "false", depending only on whether a cachedPath value is
	 * present; setAdUrl changes this answer.
	 */
	public String isCached() { return get("cachedPath").length() > 0 ? "true" : "false"; }
	public int getWidth() { return getInt("adWidth"); }
	public int getHeight() { return getInt("adHeight"); }

	/**
	 * Setters write into the same map that load clears, so their values last only until the next
	 * ad is loaded.
	 */
	public void setCreativeId(String creativeId) { set("creativeId", creativeId); }
	/**
	 * Writes cachedPath, the column that getBannerUrl, getAdFolderPath and isCached read.
	 */
	public void setAdUrl(String adUrl) { set("cachedPath", adUrl); }
	public void setTimeout(String timeout) { set("timeout", timeout); }
	public void setSkipTime(String skipTime) { set("skipTime", skipTime); }
	public void setLogTypes(String logTypes) { set("logTypes", logTypes); }
	public void setCheckKey(String checkKey) { set("checkKey", checkKey); }
}
