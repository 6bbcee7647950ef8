/*
 * Records one app ad as a serializable value: name, store link, package id, icon, hero and
 * background image URLs, cost, rating, description, tracking link, and lists of categories and
 * placements. Every value is set once in the constructor and read back through getters; there are
 * no setters.
 */
package co.miravio.models.ads;

import java.io.Serializable;
import java.util.List;

public class CPIAd implements Serializable {

    private String name;
    private String playstoreLink;
    private String packageID;
    private String iconURL;
    /**
     * Cost and rating are kept as strings, with no parsing or format check in this class.
     */
    private String cost;
    private String rating;
    /**
     * The constructor stores the caller's list reference and the getter returns that same
     * reference, so a change made through either side shows up in this object.
     */
    private List<String> categories;
    private String description;
    private String trackingLink;
    private String heroURL;
    private String backgroundURL;
    /**
     * Shares its list reference with the caller in the same way as the categories list.
     */
    private List<String> placements;

    /**
     * Twelve arguments are bound by position and most of them are Strings, so swapped arguments
     * still compile. None of them are checked for null.
     */
    public CPIAd(String name, String playstoreLink, String packageID, String iconURL, String cost, String rating, List<String> categories, String description, String trackingLink, String heroURL, String backgroundURL, List<String> placements) {
        this.name = name;
        this.playstoreLink = playstoreLink;
        this.packageID = packageID;
        this.iconURL = iconURL;
        this.cost = cost;
        this.rating = rating;
        this.categories = categories;
        this.description = description;
        this.trackingLink = trackingLink;
        this.heroURL = heroURL;
        this.backgroundURL = backgroundURL;
        this.placements = placements;
    }

    public String getName() {
        return name;
    }

    public String getPlaystoreLink() {
        return playstoreLink;
    }

    public String getPackageID() {
        return packageID;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getCost() {
        return cost;
    }

    public String getRating() {
        return rating;
    }

    public String getDescription() {
        return description;
    }

    public String getTrackingLink() {
        return trackingLink;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getHeroURL() {
        return heroURL;
    }

    public String getBackgroundURL() {
        return backgroundURL;
    }

    public List<String> getPlacements() {
        return placements;
    }
}
