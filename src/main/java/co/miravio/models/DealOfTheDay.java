/*
 * Holds one deal: its title, description, link, image URL, availability flag and timestamp. All of
 * these are set once in the constructor and read through getters, since no setters exist.
 */
package co.miravio.models;

public class DealOfTheDay {
    private String title;
    private String description;
    private String dealUrl;
    private String imageUrl;
    private boolean available;
    /**
     * Kept as an int; this class sets no unit for it.
     */
    private int timestamp;

    /**
     * Stores every value as given without checks, so any of the strings may be null.
     */
    public DealOfTheDay(String title, String description, String dealUrl, String imageUrl, boolean available, int timestamp) {
        this.title = title;
        this.description = description;
        this.dealUrl = dealUrl;
        this.imageUrl = imageUrl;
        this.available = available;
        this.timestamp = timestamp;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getDealUrl() {
        return dealUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }
}
