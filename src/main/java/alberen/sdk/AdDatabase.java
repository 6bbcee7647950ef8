/*
 * Keeps the served ads in in-memory tables of column maps, filled row by row through the
 * overloaded insertAd methods and joined by the creative hash. Ads link to creatives through their
 * "hash" column, and to zones through their placement. countAds filters ads by type or placement,
 * caching state, seen state and zone, then loads the first match into AdConfig for the screens to
 * read. Every public method except recordPackageEvent is synchronized on the single instance, so
 * the tables change under one lock.
 */
package alberen.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's store of the ads that the last responses served, kept in memory for the life of the
 * process: the ads, the zones they may show in, the links of ad ids to creative hashes, and the
 * creatives (cached file or HTML path). countAds is the one query the screens use: it counts the
 * ads that fit a request and loads the first into AdConfig.
 */
public class AdDatabase {

	/**
	 * Created lazily; all tables live only as long as the process.
	 */
	private static AdDatabase instance;

	/**
	 * One map per served ad, keyed by AD_COLUMNS.
	 */
	private final List<Map<String, String>> ads = new ArrayList<Map<String, String>>();
	/**
	 * One map per zone row, keyed by ZONE_COLUMNS; an ad fits a zone when a row shares both its
	 * zoneId and the ad's placement.
	 */
	private final List<Map<String, String>> zones = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> adZones = new ArrayList<Map<String, String>>();
	/**
	 * Pairs of [adId, hash]; index 0 is the ad id and index 1 the hash.
	 */
	private final List<String[]> adHashes = new ArrayList<String[]>();
	private final List<Map<String, String>> creatives = new ArrayList<Map<String, String>>();
	/**
	 * Ad ids that countAds skips until resetZone clears them.
	 */
	private final HashSet<String> seenAdIds = new HashSet<String>();
	/**
	 * Impression counts keyed "zoneId/adId".
	 */
	private final HashMap<String, Integer> impressions = new HashMap<String, Integer>();

	public static synchronized AdDatabase getInstance() {
		if (instance == null) {
			instance = new AdDatabase();
		}
		return instance;
	}

	/** Forgets the ad that was loaded for the last screen. */
	public static void clearCache() {
		AdConfig.getInstance().clear();
	}

	/**
	 * Pairs names and values by index, so each caller must pass one value per column in the same
	 * order. String.valueOf stores ints as text and a null argument as the text "null", so the
	 * maps hold no null values and the equals calls below do not fail on them.
	 */
	private static Map<String, String> row(String[] names, Object... values) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			row.put(names[i], String.valueOf(values[i]));
		}
		return row;
	}

	/**
	 * The order must match the argument order of the ad insertAd; a shifted name would store a
	 * value under the wrong column.
	 */
	private static final String[] AD_COLUMNS = { "gid", "mediaUrl", "path", "showAfter", "adName", "adTitle", "clickUrl",
			"impressionUrl", "adType", "placement", "adId", "extra", "adCampaignId", "adRating", "adCategory",
			"adAdvertiser", "adDescription", "ctaText", "sessionId", "hash", "state", "adFormat", "priority", "weight",
			"adRegion", "shownCount", "language", "adCountry", "bannerUrl", "videoUrl", "htmlUrl", "iconUrl", "imageUrl",
			"adHeadline", "adBody", "adLabel", "thumbUrl", "adBrand", "landingUrl", "adFlag" };

	/** Stores one served ad. */
	public synchronized void insertAd(String gid, String mediaUrl, String path, String showAfter, String adName,
			String adTitle, String clickUrl, String impressionUrl, String adType, String placement, String adId,
			String extra, String campaignId, String rating, String category, String advertiser, String description,
			String ctaText, String sessionId, String hash, String state, String format, String priority, String weight,
			String region, int shownCount, String language, String country, String bannerUrl, String videoUrl,
			String htmlUrl, String iconUrl, String imageUrl, String headline, String body, String label, String thumbUrl,
			String brand, String landingUrl, String flag) {
		// shownCount is stored as text like every other column.
		ads.add(row(AD_COLUMNS, gid, mediaUrl, path, showAfter, adName, adTitle, clickUrl, impressionUrl, adType,
				placement, adId, extra, campaignId, rating, category, advertiser, description, ctaText, sessionId, hash,
				state, format, priority, weight, region, shownCount, language, country, bannerUrl, videoUrl, htmlUrl,
				iconUrl, imageUrl, headline, body, label, thumbUrl, brand, landingUrl, flag));
	}

	private static final String[] ZONE_COLUMNS = { "placement", "zoneId", "zoneName", "shownCount", "clickCount",
			"zoneFlag", "priority", "capped", "showAfter", "zoneUrl", "zoneTitle", "zoneParams", "region", "extra",
			"info", "times" };

	/** Stores one zone an ad placement may show in. */
	public synchronized void insertAd(String placement, String zoneId, String zoneName, int shownCount, int clickCount,
			String zoneFlag, String priority, int capped, String showAfter, String zoneUrl, String zoneTitle,
			String zoneParams, String region, String extra, String info, String times) {
		zones.add(row(ZONE_COLUMNS, placement, zoneId, zoneName, shownCount, clickCount, zoneFlag, priority, capped,
				showAfter, zoneUrl, zoneTitle, zoneParams, region, extra, info, times));
	}

	/** Stores the zone flag of an ad. */
	public synchronized void insertAd(String adId, int shownCount, String zoneFlag) {
		// Kept in adZones, which only deleteByAdId reads back.
		adZones.add(row(new String[] { "adId", "shownCount", "zoneFlag" }, adId, shownCount, zoneFlag));
	}

	/** Links an ad id to the hash of its creative. */
	public synchronized void insertAd(String adId, String hash) {
		adHashes.add(new String[] { adId, hash });
	}

	private static final String[] CREATIVE_COLUMNS = { "url", "cachedPath", "previewUrl", "expiresAt", "hash",
			"preview", "region", "placement", "slotType", "cached", "storedAt", "trackingUrl", "clickTrackers", "extra1",
			"extra2", "shownCount", "clickCount", "skipCount", "pixelUrl", "endUrl", "createdAt", "zoneParams",
			"status" };

	/** Stores one creative; its cachedPath stays empty until the creative is cached. */
	public synchronized void insertAd(String url, String cachedPath, String previewUrl, String expiresAt, String hash,
			String preview, String region, String placement, String slotType, String cached, String storedAt,
			String trackingUrl, String clickTrackers, String extra1, String extra2, String shownCount, String clickCount,
			String skipCount, String pixelUrl, String endUrl, String createdAt, String zoneParams, String status) {
		// The cached column is what countAds, getAdsByType and getAdUrl test for "1".
		creatives.add(row(CREATIVE_COLUMNS, url, cachedPath, previewUrl, expiresAt, hash, preview, region, placement,
				slotType, cached, storedAt, trackingUrl, clickTrackers, extra1, extra2, shownCount, clickCount, skipCount,
				pixelUrl, endUrl, createdAt, zoneParams, status));
	}

	/** An HTML creative needs no download: it counts as cached as soon as it is stored. */
	public synchronized void markHtmlCached(String hash) {
		// Marks every creative with this hash, since the same hash may be stored more than once.
		for (Map<String, String> creative : creatives) {
			if (creative.get("hash").equals(hash)) {
				creative.put("cached", "1");
			}
		}
	}

	/**
	 * Returns the first creative whose hash equals the ad's, or null; a second creative with the
	 * same hash is never reached.
	 */
	private Map<String, String> creativeOf(Map<String, String> ad) {
		for (Map<String, String> creative : creatives) {
			if (creative.get("hash").equals(ad.get("hash"))) {
				return creative;
			}
		}
		return null;
	}

	/**
	 * Matches on both zoneId and placement, so a zone row stored for another placement does not
	 * count.
	 */
	private boolean servesZone(Map<String, String> ad, String zoneId) {
		for (Map<String, String> zone : zones) {
			if (zone.get("zoneId").equals(zoneId) && zone.get("placement").equals(ad.get("placement"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the cached ads not yet seen whose type or placement is the given one (any, when empty)
	 * and that may show in the zone (any, when empty), and loads the first into AdConfig. The source
	 * ("1" own ads, "2" mediation) picks no other rows: every stored ad came from the one response.
	 */
	public synchronized int countAds(String typeOrPlacement, String zoneId, String source) {
		// Example: ads A (banner, cached), B (banner, creative not cached) and C (banner, cached,
		// seen); countAds("banner", "", "1") skips B and C, loads A and returns 1.
		int count = 0;
		for (Map<String, String> ad : ads) {
			Map<String, String> creative = creativeOf(ad);
			// An empty typeOrPlacement matches every ad; otherwise the type or the placement must
			// match, ignoring case.
			boolean fits = typeOrPlacement.length() == 0 || typeOrPlacement.equalsIgnoreCase(ad.get("adType"))
					|| typeOrPlacement.equalsIgnoreCase(ad.get("placement"));
			if (fits && creative != null && creative.get("cached").equals("1") && !seenAdIds.contains(ad.get("adId"))
					&& (zoneId.length() == 0 || servesZone(ad, zoneId))) {
				// Only the first match is loaded; later matches only raise the count. With no
				// match AdConfig keeps whatever was loaded before.
				if (count == 0) {
					// Creative columns go in first and ad columns then overwrite those they share,
					// such as placement, hash and shownCount; cachedPath is the creative's.
					Map<String, String> columns = new HashMap<String, String>(creative);
					columns.putAll(ad);
					columns.put("cachedPath", creative.get("cachedPath"));
					AdConfig.getInstance().load(columns);
				}
				count++;
			}
		}
		return count;
	}

	/** The creatives of the given kind ("video", or "web" for every other kind) still to be cached. */
	public synchronized Cursor getAdsByType(String kind) {
		// Rows follow the ads, so a creative shared by two ads appears twice. kind "video" picks
		// ads of type video, and any other kind picks every other type, e.g. "web" returns banner
		// and html ads whose creative is not cached.
		MatrixCursor cursor = new MatrixCursor(new String[] { "url", "hash" });
		for (Map<String, String> ad : ads) {
			Map<String, String> creative = creativeOf(ad);
			boolean video = "video".equalsIgnoreCase(ad.get("adType"));
			if (creative != null && !creative.get("cached").equals("1") && video == kind.equals("video")) {
				cursor.addRow(new Object[] { creative.get("url"), creative.get("hash") });
			}
		}
		return cursor;
	}

	/** One row per cached creative, with the type of its ad as image_type. */
	public synchronized Cursor getCachedAds() {
		// One row per ad, not per creative, so two ads on one cached creative give two rows.
		MatrixCursor cursor = new MatrixCursor(new String[] { "image_type" });
		for (Map<String, String> ad : ads) {
			Map<String, String> creative = creativeOf(ad);
			if (creative != null && creative.get("cached").equals("1")) {
				cursor.addRow(new Object[] { ad.get("adType") });
			}
		}
		return cursor;
	}

	/** The distinct zone ids, in column 0. */
	public synchronized Cursor getZoneIds() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "zone_id" });
		// add returns false for a repeat, so each zone id appears once, in the order it was first
		// stored.
		HashSet<String> seen = new HashSet<String>();
		for (Map<String, String> zone : zones) {
			if (seen.add(zone.get("zoneId"))) {
				cursor.addRow(new Object[] { zone.get("zoneId") });
			}
		}
		return cursor;
	}

	/** The hashes of the stored id/hash links, in the same order as getAdIds. */
	public synchronized ArrayList<String> getHashes(String state) {
		// Index i of this list and of getAdIds belongs to the same link.
		ArrayList<String> hashes = new ArrayList<String>();
		for (String[] link : adHashes) {
			hashes.add(link[1]);
		}
		return hashes;
	}

	/** The ad ids of the stored id/hash links, in the same order as getHashes. */
	public synchronized ArrayList<String> getAdIds(String state) {
		ArrayList<String> ids = new ArrayList<String>();
		for (String[] link : adHashes) {
			ids.add(link[0]);
		}
		return ids;
	}

	/**
	 * Removes ads, creatives and links with this hash; adZones rows of those ads stay.
	 */
	public synchronized void deleteByHash(String hash) {
		removeWhere(ads, "hash", hash);
		removeWhere(creatives, "hash", hash);
		for (Iterator<String[]> it = adHashes.iterator(); it.hasNext();) {
			if (it.next()[1].equals(hash)) {
				it.remove();
			}
		}
	}

	/**
	 * Removes the ad's rows and links; its creative stays stored and can serve another ad with the
	 * same hash.
	 */
	public synchronized void deleteByAdId(String adId) {
		removeWhere(ads, "adId", adId);
		removeWhere(adZones, "adId", adId);
		for (Iterator<String[]> it = adHashes.iterator(); it.hasNext();) {
			if (it.next()[0].equals(adId)) {
				it.remove();
			}
		}
	}

	/**
	 * Removes through the iterator, so deleting while scanning raises no
	 * ConcurrentModificationException.
	 */
	private static void removeWhere(List<Map<String, String>> table, String column, String value) {
		for (Iterator<Map<String, String>> it = table.iterator(); it.hasNext();) {
			if (it.next().get(column).equals(value)) {
				it.remove();
			}
		}
	}

	/** The cached file of the creative with this hash, or "" when it is not cached. */
	public synchronized String getAdUrl(String hash) {
		// A stored but uncached creative yields "" even though its row exists.
		for (Map<String, String> creative : creatives) {
			if (creative.get("hash").equals(hash) && creative.get("cached").equals("1")) {
				return creative.get("cachedPath");
			}
		}
		return "";
	}

	/** The zone parameters that the response stored for this zone, or "". */
	public synchronized String getZoneParams(String zoneId) {
		for (Map<String, String> zone : zones) {
			if (zone.get("zoneId").equals(zoneId)) {
				return zone.get("zoneParams");
			}
		}
		return "";
	}

	/** The response data stored for this zone ("" asks for the zone of the current ad screen). */
	public synchronized String getResponse(String zoneId) {
		// An empty zone id falls back to the zone that SdkConfig holds.
		return getZoneParams(zoneId.length() > 0 ? zoneId : SdkConfig.zoneId);
	}

	public synchronized void removeAd(String adId) {
		deleteByAdId(adId);
	}

	/** A seen ad is not counted again until its zone is reset. */
	public synchronized void markAdSeen(String adId) {
		seenAdIds.add(adId);
	}

	public synchronized void saveImpression(String adId, String zoneId) {
		// e.g. zone "z1" and ad "42" count under "z1/42".
		String key = zoneId + "/" + adId;
		Integer shown = impressions.get(key);
		impressions.put(key, shown == null ? 1 : shown + 1);
	}

	/** Makes the seen ads of this zone count again. */
	public synchronized void resetZone(String zoneId) {
		// Clears seen state for every ad whose placement has a row for this zone, even if that ad
		// was seen in another zone.
		for (Map<String, String> ad : ads) {
			if (servesZone(ad, zoneId)) {
				seenAdIds.remove(ad.get("adId"));
			}
		}
	}

	/** Keeps the latest install or removal of each package, as "time||ADD" or "time||Removed". */
	public void recordPackageEvent(Context context, String packageName, String event, String isNew) {
		// Not synchronized, since it writes its own preferences file; apply saves in the
		// background. Anything other than "true" (ignoring case) in isNew stores false.
		context.getSharedPreferences("alberen_packages", Context.MODE_PRIVATE).edit().putString(packageName, event)
				.putBoolean(packageName + ".new", Boolean.parseBoolean(isNew)).apply();
	}
}
