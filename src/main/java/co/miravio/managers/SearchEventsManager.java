/*
 * addEvent appends a timestamped SearchEvent to an in-memory list and starts a background thread
 * that calls sendEvents. sendEvents joins the list into one newline-separated report and sends it
 * once the batch window has passed. Both methods lock the singleton, so the list and lastEventSent
 * change only under that lock. Everything is skipped unless the browser_search_events_reporting
 * experiment variant is 1.
 */
package co.miravio.managers;

import android.content.Context;

import co.miravio.api.profiling.ReportSearchEventsRequest;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.SessionUtil;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;

/**
 * Singleton that caches search events (the query and how it was made: 2 a picked suggestion, 3 a
 * typed search) in memory and reports them in batches, one tab-separated line per event, like
 * AdEventsManager.
 */
public class SearchEventsManager {

    private static final char EVENT_SEPARATOR = '\n';
    private static final char PARAM_SEPARATOR = '\t';

    private static final int MAX_CACHE_SIZE = 512;
    /**
     * 60,000 ms, so batches go out at most once a minute unless a send is forced.
     */
    public static final long BATCH_SEND_INTERVAL = 1000 * 60;

    private static final int REPORT_VERSION = 1;

    private static volatile SearchEventsManager instance;
    private ArrayList<SearchEvent> events = new ArrayList<SearchEvent>();

    /**
     * Set in the constructor, so the first unforced batch goes out no sooner than a minute after
     * the singleton is created.
     */
    private long lastEventSent = 0;

    public static SearchEventsManager getInstance() {
        // The field is volatile, so the unlocked first check never sees a half-built instance.
        if (instance == null) {
            synchronized (SearchEventsManager.class) {
                if (instance == null) {
                    instance = new SearchEventsManager();
                }
            }
        }
        return instance;
    }

    private SearchEventsManager() {
        lastEventSent = Clock.getInstance().getMillis();
    }

    public boolean featureIsOn(Context context) {
        return ExperimentHelper.getExperimentVariant(context, "browser_search_events_reporting") == 1;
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
     * Sends the cached search events to the API as one batch. Only sends if the feature is enabled and either the
     * send is forced or at least BATCH_SEND_INTERVAL has passed since the last send.
     */
    public synchronized void sendEvents(Context context, boolean forceSend) {
        boolean hasBatchWindowPassed = (Clock.getInstance().getMillis() - lastEventSent >= BATCH_SEND_INTERVAL);

        // An empty list returns before lastEventSent is touched, so the window keeps running from
        // the last real send.
        if (!featureIsOn(context) || !(forceSend || hasBatchWindowPassed) || events.isEmpty()) return;

        StringBuilder report = new StringBuilder();

        // One line per event
        for (SearchEvent event : events) {
            report.append(event.toString()).append(EVENT_SEPARATOR);
        }

        JanaApiClient client = ApiClient.getInstance(context);

        if (client != null) {
            client.sendAsync(new ReportSearchEventsRequest(report.toString(), REPORT_VERSION));
            // Events are cleared only when a client exists, but the time below is updated either
            // way, so without a client the events wait for the next window.
            events.clear();
        }

        lastEventSent = Clock.getInstance().getMillis();
    }

    public synchronized void addEvent(Context context, String query, int type) {
        if (!featureIsOn(context) || query == null) {
            // Do nothing
            return;
        }

        // Pop an item if large enough
        if (events.size() >= MAX_CACHE_SIZE) {
            // At 512 cached events the oldest is dropped before the new one is added.
            events.remove(0);
        }

        events.add(new SearchEvent(Clock.getInstance().getMillis(), type, query,
                SessionUtil.getSessionId(context),
                ProfileManager.getInstance().getConnectionType(context)));

        // Send in background if possible
        sendEventInBackground(context, false);
    }

    public static class SearchEvent {
        private long time;
        private int type;
        private String query;
        private String sessionId;
        private String connectionType;

        public SearchEvent(long time, int type, String query, String sessionId, String connectionType) {
            this.time = time;
            this.type = type;
            this.query = query;
            this.sessionId = sessionId;
            this.connectionType = connectionType != null ? connectionType : "";
        }

        /**
         * Columns: age in ms at report time, type, session id, connection type, query; the query
         * is last.
         */
        public String toString() {
            StringBuilder event = new StringBuilder();
            // The age is measured when the line is written: an event made 45,000 ms before the
            // send shows "45000".
            event.append(Long.valueOf(Clock.getInstance().getMillis() - time).toString()).append(PARAM_SEPARATOR);
            event.append(type).append(PARAM_SEPARATOR);
            // StringBuilder writes a null session id as "null".
            event.append(sessionId).append(PARAM_SEPARATOR);
            event.append(connectionType).append(PARAM_SEPARATOR);
            event.append(query);
            return event.toString();
        }
    }
}
