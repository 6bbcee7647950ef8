/*
 * Runs on whichever thread starts it, reading the uncached creatives of one kind from AdDatabase
 * and adding their URLs to a shared queue.
 */
package alberen.sdk;

import android.database.Cursor;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues the creatives of one kind ("web" or "video") that still need caching. No creative server
 * is reached, so they stay uncached, and countAds does not offer their ads.
 */
public class DownloadTask implements Runnable {

	/** The URLs waiting for a download; DisplayAds drops them when its screen goes. */
	public static final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>();
	/**
	 * Passed to getAdsByType, where only "video" selects video ads.
	 */
	final String kind;

	public DownloadTask(String kind) {
		this.kind = kind;
	}

	@Override
	public void run() {
		// The cursor is filled when this call runs; creatives stored later need another run.
		Cursor pending = AdDatabase.getInstance().getAdsByType(kind);
		try {
			while (pending.moveToNext()) {
				// Column 0 is the creative URL; the hash in column 1 is not queued.
				queue.add(pending.getString(0));
			}
		} finally {
			// Closed in finally so it is released even if reading fails.
			pending.close();
		}
	}
}
