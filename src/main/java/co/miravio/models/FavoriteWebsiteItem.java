package co.miravio.models;

/**
 * A site the user visits, keyed by its website name; removed ones stay stored (so they are not
 * added again) but are not shown.
 */
public class FavoriteWebsiteItem {

    private String name;
    private String title;
    private String url;
    private boolean removed;

    public FavoriteWebsiteItem(String name, String title, String url) {
        this(name, title, url, false);
    }

    public FavoriteWebsiteItem(String name, String title, String url, boolean removed) {
        this.name = name;
        this.title = title;
        this.url = url;
        this.removed = removed;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRemoved() {
        return removed;
    }
}
