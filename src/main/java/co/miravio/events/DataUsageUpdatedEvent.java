package co.miravio.events;

public class DataUsageUpdatedEvent {
    /**
     * Defaults to false, and the constructor always overwrites it.
     */
    private boolean pendingTopup = false;

    /**
     * @param pendingTopup Whether or not there is a pending topup.
     */
    public DataUsageUpdatedEvent(boolean pendingTopup){
        this.pendingTopup = pendingTopup;
    }

    public boolean isPendingTopup() {
        return pendingTopup;
    }
}
