package co.miravio.managers;

import android.content.Context;

import co.miravio.api.profiling.ReportBrowsingActivity;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.SessionUtil;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that caches browsing events, drops repeats per URL, and reports them in batches
 * filtered by an experiment mask.
 */
public class BrowsingEventsManager {
    
    // Char constants
    private static final char EVENT_SEPARATOR = '\n';
    private static final char PARAM_SEPARATOR = '\t';
    
    // Limits
    private static final int MAX_CACHE_SIZE = 512;
    public static final long BATCH_SEND_INTERVAL = 1000 * 60;
    
    private static final int REPORT_VERSION = 1;
    
    /**
     * Single-bit event types so several can be combined into one mask by eventsToReport.
     */
    public static final int PAGE_LOAD_INTENT = 1 << 0;
    public static final int PAGE_LOAD_START = 1 << 1;
    public static final int PAGE_LOAD_COMPLETE = 1 << 2;
    public static final int PAGE_FOCUS_LOST = 1 << 3;
    public static final int PAGE_FOCUS_BACK = 1 << 4;

    private static volatile BrowsingEventsManager instance;
    private ArrayList<BrowsingEvent> events = new ArrayList<BrowsingEvent>();
    /**
     * Per URL, the most recent cached event and how many cached events share that URL; kept in
     * step with events.
     */
    private HashMap<String, EventStatsPair> urlStats = new HashMap<String, EventStatsPair>();
    
    private long lastEventSent = 0;
    
    public static BrowsingEventsManager getInstance() {
        if (instance == null) {
            synchronized (BrowsingEventsManager.class) {
                if (instance == null) {
                    instance = new BrowsingEventsManager();
                }
            }
        }
        return instance;
    }
    
    private BrowsingEventsManager() {
        lastEventSent = Clock.getInstance().getMillis();
    }

    public int eventsCount() {
        return events.size();
    }

    public int statsCount() {
        return urlStats.size();
    }

    
    public boolean featureIsOn(Context context) {
        return ExperimentHelper.getExperimentVariant(context, "browser_history_reporting") == 1;
    }

    /**
     * ORs the integers in the experiment metadata's "events" array into a mask, e.g. [1, 4] gives
     * 5, reporting PAGE_LOAD_INTENT and PAGE_LOAD_COMPLETE. A JSON error returns whatever was
     * gathered so far.
     */
    public int eventsToReport(Context context) {
        int mask = 0;
        JSONObject jsonOfEvents = ExperimentHelper.getExperimentMetaData(context, "browser_history_reporting");
        try {

            // Extract the events array into an array
            JSONArray jsonArrayEvents = jsonOfEvents.getJSONArray("events");
            if (jsonArrayEvents == null) {
                return mask;
            }
            
            // For mapping the values to mask
            for (int i = 0; i < jsonArrayEvents.length(); i++) {
                mask |= jsonArrayEvents.getInt(i);
            }

        } catch (JSONException e) {
            // Ignore
        }
        
        return mask;
    }

    // Send the events in the background
    public void sendEventInBackground(final Context context, final boolean forceSend) {
         new Thread(new Runnable() {
            public void run() {
                sendEvents(context, forceSend);
            }
        }).start();
    }

    /*
     * Sends the cached browsing events to the API as one batch. Only sends if the feature is enabled and either the
     * send is forced or at least BATCH_SEND_INTERVAL has passed since the last send.
     */
    public synchronized void sendEvents(Context context, boolean forceSend) {
        // As in the ad manager, the clock and the batch window gate sending, and an empty cache
        // returns early.
        boolean hasBatchWindowPassed = (Clock.getInstance().getMillis() - lastEventSent >= BATCH_SEND_INTERVAL);
        
        if (!featureIsOn(context) || !(forceSend || hasBatchWindowPassed) || events.isEmpty()) return;
        
        StringBuilder report = new StringBuilder();
        
        // Process events sending only enabled ones
        int eventsMask = eventsToReport(context);
        for (BrowsingEvent event : events) {
            // Events whose type is not in the mask are dropped, not kept: clearEvents below
            // discards them too. The report can be empty even when events exist.
            if ((event.type & eventsMask) > 0) {
                report.append(event.toString()).append(EVENT_SEPARATOR);
            }
        }
        
        JanaApiClient client = ApiClient.getInstance(context);
        
        if (client != null) {
            ReportBrowsingActivity activity = new ReportBrowsingActivity(report.toString(), REPORT_VERSION);
            client.sendAsync(activity);
            
            clearEvents();
        }
                
        lastEventSent = Clock.getInstance().getMillis();
    }
    
    public void clearEvents() {
        events.clear();
        urlStats.clear();
    }

    /**
     * Pages of private tabs are not reported.
     */
    public void addEvent(Context context, int type, String rawUrl, boolean isPrivate) {
        if (!isPrivate) {
            addEvent(context, type, rawUrl);
        }
    }

    public void addEvent(Context context, int type, String rawUrl) {
        // A null URL is ignored since the URL keys urlStats.
        if (!featureIsOn(context) || rawUrl == null) {
            // Do nothing
            return;
        }
        
        BrowsingEvent event = new BrowsingEvent(type, rawUrl, SessionUtil.getSessionId(context),
                ProfileManager.getInstance().getConnectionType(context), Clock.getInstance().getMillis());

        // Pop an item if large enough
        truncateCache();

        // Ensure that the event isn't just generating spam
        if (!isDuplicateEvent(event)) {
            addEvent(event);
        }
        
        // Send in background if possible
        sendEventInBackground(context, false);
    }

    // Maintain the MAX_CACHE_SIZE limit
    private synchronized void truncateCache() {
        // On eviction the stats count for that URL drops, and the entry goes when it reaches zero;
        // lastEvent is not rolled back.
        if (eventsCount() >= MAX_CACHE_SIZE) {
            BrowsingEvent oldEvent = events.get(0);
            
            // decrement from the stats
            if (urlStats.containsKey(oldEvent.url)) {
                EventStatsPair stats = urlStats.get(oldEvent.url);
                
                if (stats.count == 1) {
                    // remove from stats directly
                    urlStats.remove(oldEvent.url);
                } else {
                    stats.count--;
                }
            }

            events.remove(0);
        }
    }
    
    // If same type and connection as last time for the url, then ignore the call
    private synchronized boolean isDuplicateEvent(BrowsingEvent event) {
        boolean isDuplicate = false;
        
        if (urlStats.containsKey(event.url)) {
            EventStatsPair stats = urlStats.get(event.url);
            // Compares only with the latest cached event for the URL; the same type on a different
            // connection is kept.
            isDuplicate = (stats.lastEvent.type == event.type && stats.lastEvent.connectionType.equals(event.connectionType));
        }
        
        return isDuplicate;
    }

    private synchronized void addEvent(BrowsingEvent event) {
        app.logging.Logger.debug("Browsing Event", event.toString());
        events.add(event);

        // Update the stats
        if (urlStats.containsKey(event.url)) {
            EventStatsPair stats = urlStats.get(event.url);
            stats.count++;
            stats.lastEvent = event;
        } else {
            EventStatsPair stats = new EventStatsPair(event, 1);
            urlStats.put(event.url, stats);
        }
    }

    /**
     * Mutable pair updated in place by addEvent and truncateCache.
     */
    public static class EventStatsPair {
        public BrowsingEvent lastEvent;
        public int count;

        public EventStatsPair(BrowsingEvent lastEvent, int count) {
            super();
            this.lastEvent = lastEvent;
            this.count = count;
        }
    }

    public static class BrowsingEvent {
        private long time;
        private int type;
        private String url;
        private String sessionId;
        private String connectionType;
        
        public BrowsingEvent(int type, String url, String session, String connectionType, long time) {
            super();
            
            this.type = type;
            this.url = url;
            this.sessionId = session;
            this.connectionType = connectionType != null ? connectionType : "";
            this.time = time;
        }
        
        /**
         * Columns: age in ms at report time, type, session id, connection type, URL; the URL is
         * last.
         */
        public String toString() {
            StringBuilder event = new StringBuilder();
            
            // Time elapsed since the event
            event.append(Long.valueOf(Clock.getInstance().getMillis() - time).toString()).append(PARAM_SEPARATOR);
            event.append(type).append(PARAM_SEPARATOR);
            event.append(sessionId).append(PARAM_SEPARATOR); // session id
            event.append(connectionType).append(PARAM_SEPARATOR); // Connectivity type
            event.append(url); // URL

            return event.toString();
        }
    }
}
