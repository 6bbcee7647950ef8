package co.miravio.events;

/**
 * Event carrying the number of points just awarded, fixed when the event is built.
 */
public class LuckyPointsAwardedEvent {

    /** The amount of points that was awarded. */
    private int points;

    public LuckyPointsAwardedEvent(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }
}
