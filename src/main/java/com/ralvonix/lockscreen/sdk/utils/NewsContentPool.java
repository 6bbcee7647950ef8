package com.ralvonix.lockscreen.sdk.utils;

import com.ralvonix.lockscreen.sdk.content.LockscreenNewsContent;
import com.ralvonix.lockscreen.sdk.helpers.NewsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Bounded FIFO of news items; the oldest is dropped when a new item would go over sizeLimit.
 */
public class NewsContentPool {
	private ConcurrentLinkedQueue<LockscreenNewsContent> pool;
	private Date lastUpdate;
	private int sizeLimit = 25;

	public NewsContentPool() {
		lastUpdate = NewsHelper.minDate();
		pool = new ConcurrentLinkedQueue<LockscreenNewsContent>();
	}

	public NewsContentPool(int sizeLimit) {
		this.sizeLimit = sizeLimit;
		lastUpdate = NewsHelper.minDate();
		pool = new ConcurrentLinkedQueue<LockscreenNewsContent>();
	}

	/**
	 * Polls this Object for the first item in the Queue
	 * Will retrieve and delete the first element.
	 * @return <code>LockscreenNewsContent</code> or null
	 */
	public LockscreenNewsContent poll() {
		return pool.poll();
	}

	/**
	 * Only items created after lastUpdate are kept. Returns how many were added.
	 */
	public int addMany(Collection<LockscreenNewsContent> listOfLcnc) {
		ArrayList<LockscreenNewsContent> unaddedItems = new ArrayList<LockscreenNewsContent>(listOfLcnc.size());
		/* Save Items that needs to be added to the NewsContentPool */
		for (LockscreenNewsContent item : listOfLcnc) {
			// Equal timestamps count as already seen and are skipped.
			if (item.getCreatedOn().compareTo(lastUpdate) > 0) {
				unaddedItems.add(item);
			}
		}

		/* Add items to the NewsContentPool */
		for (LockscreenNewsContent item : unaddedItems) {
			// Example: limit 25 with 25 queued drops the head first, so the size stays at 25.
			if (pool.size() + 1 > sizeLimit) {
				/* Remove the Oldest Item (Head) */
				pool.poll();
			}
			pool.offer(item);
			// lastUpdate takes the created date of the last item in iteration order, so the input
			// is expected to be sorted oldest first.
			lastUpdate = item.getCreatedOn();
		}
		return unaddedItems.size();
	}

	public int size() {
		return pool.size();
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}
}
