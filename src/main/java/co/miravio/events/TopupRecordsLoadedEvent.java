/*
 * Event that carries a list of top-up records, keeping and returning the very reference it was
 * given.
 */
package co.miravio.events;

import co.miravio.database.model.TopupRecord;

import java.util.List;

public class TopupRecordsLoadedEvent {

    private List<TopupRecord> topups;

    public TopupRecordsLoadedEvent(List<TopupRecord> topups) {
        this.topups = topups;
    }

    public List<TopupRecord> getTopups() {
        return topups;
    }
}
