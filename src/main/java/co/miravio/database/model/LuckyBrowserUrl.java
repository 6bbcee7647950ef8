/*
 * Holds one URL visit: its day key, the URL and whether it has been uploaded, as read back from
 * the url_visits table.
 */
package co.miravio.database.model;

public class LuckyBrowserUrl {
	private long visitTimestampDay;
	private String url;
	private boolean uploaded;

	public LuckyBrowserUrl(long visitTimestampDay, String url, boolean uploaded) {
		this.visitTimestampDay = visitTimestampDay;
		this.url = url;
		this.uploaded = uploaded;
	}

	public long getVisitTimestampDay() {
		return visitTimestampDay;
	}

	public String getUrl() {
		return url;
	}

	public boolean isUploaded() {
		return uploaded;
	}
}
