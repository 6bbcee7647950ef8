package com.pelsatro.fibadutils.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Ads waiting to be shown, one FIFO per view type. poll takes the view types in turn, so when
 * several kinds of ad are queued, consecutive ads alternate between them. Safe to use from several
 * threads.
 */
public class AdQueue<T> {

    private final List<Integer> viewTypes = new ArrayList<Integer>();
    private final List<ArrayDeque<T>> queues = new ArrayList<ArrayDeque<T>>();
    private int nextTypeIndex = 0;
    private int size = 0;

    public synchronized void add(T item, int viewType) {
        int index = viewTypes.indexOf(viewType);
        if (index < 0) {
            viewTypes.add(viewType);
            queues.add(new ArrayDeque<T>());
            index = viewTypes.size() - 1;
        }
        queues.get(index).add(item);
        size++;
    }

    /**
     * Returns the oldest ad of the next view type that has one, or null when the queue is empty.
     */
    public synchronized T poll() {
        int typeCount = queues.size();
        for (int i = 0; i < typeCount; i++) {
            int index = (nextTypeIndex + i) % typeCount;
            T item = queues.get(index).poll();
            if (item != null) {
                nextTypeIndex = (index + 1) % typeCount;
                size--;
                return item;
            }
        }
        return null;
    }

    public synchronized int size() {
        return size;
    }
}
