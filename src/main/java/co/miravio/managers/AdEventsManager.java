/*
 * Collects ad events in memory and reports them to the API in batches. Events are ignored unless
 * the ad-events experiment variant is 1. Before each accepted event is added, the oldest cached
 * one is dropped once 512 are held, and a background thread then tries a send. A send goes out
 * only when forced or a minute after the last attempt, turning every cached event into one
 * tab-separated line of a newline-joined report. Adding, trimming and sending lock on the single
 * shared instance.
 */
package co.miravio.managers;

import android.content.Context;

import co.miravio.api.profiling.ReportAdEventsActivity;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.SessionUtil;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;

public class AdEventsManager {
    
    // Char constants
    private static final char EVENT_SEPARATOR = '\n';
    private static final char PARAM_SEPARATOR = '\t';
    
    // Limits
    private static final int MAX_CACHE_SIZE = 512;
    /**
     * One minute in milliseconds (60 * 1000 = 60000), the least time between two unforced sends.
     */
    public static final long BATCH_SEND_INTERVAL = 1000 * 60;
    
    private static final int REPORT_VERSION = 1;

    /**
     * Volatile so threads reading it outside the lock in getInstance see a fully constructed
     * instance.
     */
    private static volatile AdEventsManager instance;
    private ArrayList<AdEvent> events = new ArrayList<AdEvent>();
    
    /**
     * Time of the last send attempt; it also moves forward when no client was available.
     */
    private long lastEventSent = 0;
    
    public static AdEventsManager getInstance() {
        if (instance == null) {
            synchronized (AdEventsManager.class) {
                if (instance == null) {
                    instance = new AdEventsManager();
                }
            }
        }
        return instance;
    }
    
    private AdEventsManager() {
        // Starting from now makes the first unforced send wait a full interval after creation.
        lastEventSent = Clock.getInstance().getMillis();
    }

    public int eventsCount() {
        return events.size();
    }
    
    /**
     * Only variant 1 turns reporting on; any other value stops both collecting and sending.
     */
    public boolean featureIsOn(Context context) {
        return ExperimentHelper.getExperimentVariant(context, "browser_ad_events_reporting") == 1;
    }

    // Send the events in the background
    public void sendEventInBackground(final Context context, final boolean forceSend) {
         // A new thread per call keeps the caller from blocking; the lock on sendEvents runs these
         // threads one at a time.
         new Thread(new Runnable() {
            public void run() {
                sendEvents(context, forceSend);
            }
        }).start();
    }

    /*
     * Sends the cached ad events to the API as one batch. Only sends if the feature is enabled and either the send
     * is forced or at least BATCH_SEND_INTERVAL has passed since the last send.
     */
    public synchronized void sendEvents(Context context, boolean forceSend) {
        // Example: last send at 10000 ms and now 65000 ms gives 55000, under 60000, so only a
        // forced send proceeds.
        boolean hasBatchWindowPassed = (Clock.getInstance().getMillis() - lastEventSent >= BATCH_SEND_INTERVAL);
        
        if (!featureIsOn(context) || !(forceSend || hasBatchWindowPassed) || events.isEmpty()) return;
        
        StringBuilder report = new StringBuilder();
        
        // One line per event
        for (AdEvent event : events) {
            report.append(event.toString()).append(EVENT_SEPARATOR);
        }
        
        JanaApiClient client = ApiClient.getInstance(context);
        
        // With no client the events stay cached for a later batch, but lastEventSent is still
        // updated below.
        if (client != null) {
            ReportAdEventsActivity activity = new ReportAdEventsActivity(report.toString(), REPORT_VERSION);
            client.sendAsync(activity);
            
            // Events added meanwhile wait on the lock, so they stay cached for the next batch.
            clearEvents();
        }
                
        lastEventSent = Clock.getInstance().getMillis();
    }
    
    public void clearEvents() {
        events.clear();
    }
    
    public void addEvent(Context context, int eventType, int adSource, int adType, int placementId) {
        addEvent(context, eventType, adSource, adType, placementId, null, null);
    }

    public void addEvent(Context context, int eventType, int adSource, int adType, int placementId, String adId, String targeting) {
        if (!featureIsOn(context)) {
            // Do nothing
            return;
        }
        
        AdEvent event = new AdEvent(Clock.getInstance().getMillis(), eventType, adId , adSource, adType, targeting,
                placementId, SessionUtil.getSessionId(context));

        // Pop an item if large enough
        truncateCache();

        addEvent(event);
        
        // Send in background if possible
        sendEventInBackground(context, false);
    }
    
    public synchronized void addEvent(AdEvent event) {
        app.logging.Logger.debug("Ad Event", event.toString());
        events.add(event);
    }

    // Maintain the MAX_CACHE_SIZE limit
    private synchronized void truncateCache() {
        // At 512 or more the oldest event at index 0 goes, so adding the new one leaves 512.
        if (eventsCount() >= MAX_CACHE_SIZE) {
            events.remove(0);
        }
    }

    public static class AdEvent {
        private long time;
        private int adEvent;
        private String adId;
        private int adSource;
        private int adType;
        private String adTarget;
        private int placementId;
        private String sessionId;
        
        public AdEvent(long time, int adEvent, String adId, int adSource, int adType, String adTarget, int placementId, String session) {
            super();
            
            this.time = time;
            this.adEvent = adEvent;
            // Null id and targeting become empty strings so the line keeps its field positions;
            // sessionId gets no such default.
            this.adId = adId != null ? adId : "";
            this.adSource = adSource;
            this.adType = adType;
            this.adTarget = adTarget != null ? adTarget : "";
            this.placementId = placementId;
            this.sessionId = session;
        }
        
        /**
         * The first of the eight fields is the event's age when toString runs, e.g. an event at
         * 5000 ms reported at 8000 ms gives 3000.
         */
        public String toString() {
            StringBuilder event = new StringBuilder();
            
            // Time elapsed since the event
            event.append(Long.valueOf(Clock.getInstance().getMillis() - time).toString()).append(PARAM_SEPARATOR);
            event.append(adEvent).append(PARAM_SEPARATOR); // Ad Event
            event.append(adId).append(PARAM_SEPARATOR); // Ad Id
            event.append(adSource).append(PARAM_SEPARATOR); // Ad source
            event.append(adType).append(PARAM_SEPARATOR); // Ad type
            event.append(adTarget).append(PARAM_SEPARATOR); // Ad targeting details
            event.append(placementId).append(PARAM_SEPARATOR); // Ad placement id
            event.append(sessionId); // Session id

            return event.toString();
        }
    }
}
