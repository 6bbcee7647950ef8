/*
 * Describes one website entry: its URL, name, display title, an icon given as a bitmap, icon URL
 * or drawable id, a timestamp and a search flag. The five constructors each fill a different
 * subset of fields, and the rest take fixed defaults. The title falls back to the name, the icon
 * URL to the empty string, the drawable id to 0 and the search flag to false.
 */
package co.miravio.models;

import android.graphics.Bitmap;

public class WebsiteResource {

    /**
     * The fields are package-private, so other classes in this package can read or change them
     * directly without the getters.
     */
    String websiteUrl;
    String websiteName;
    String websiteTitle;
    String websiteIconUrl;
    Bitmap websiteIcon;
    /**
     * Boxed, but every constructor assigns it from a long, so unboxing in getTimestamp fails only
     * if package code sets it to null.
     */
    Long timestamp;
    int drawableId;
    boolean isSearch;

    /**
     * Uses the name as the title as well and leaves the icon URL empty.
     */
    public WebsiteResource(String websiteName, String websiteUrl, Bitmap favicon, long timestamp){
        this.websiteUrl = websiteUrl;
        this.websiteName = websiteName;
        this.websiteIconUrl = "";
        this.websiteTitle = websiteName;
        this.websiteIcon = favicon;
        this.timestamp = timestamp;

    }

    /**
     * Differs from the first constructor only by the extra String title in second position, so the
     * order of the name, title and URL arguments must be kept.
     */
    public WebsiteResource(String websiteName, String websiteTitle, String websiteUrl, Bitmap favicon, long timestamp){
        this.websiteUrl = websiteUrl;
        this.websiteName = websiteName;
        this.websiteIconUrl = "";
        this.websiteTitle = websiteTitle;
        this.websiteIcon = favicon;
        this.timestamp = timestamp;
    }

    /**
     * Overload resolution tells this apart from the title variant by argument types: here the
     * bitmap comes third and the icon URL fourth.
     */
    public WebsiteResource(String websiteName, String websiteUrl, Bitmap favicon, String faviconUrl, long timestamp){
        this.websiteUrl = websiteUrl;
        this.websiteName = websiteName;
        this.websiteIconUrl = faviconUrl;
        this.websiteTitle = websiteName;
        this.websiteIcon = favicon;
        this.timestamp = timestamp;
    }

    public WebsiteResource(String websiteName, String websiteTitle, String websiteUrl, Bitmap favicon, String faviconUrl, long timestamp){
        this.websiteUrl = websiteUrl;
        this.websiteName = websiteName;
        this.websiteIconUrl = faviconUrl;
        this.websiteTitle = websiteTitle;
        this.websiteIcon = favicon;
        this.timestamp = timestamp;
    }

    /**
     * Builds a drawable-based entry with no bitmap and an empty icon URL. The Integer drawableId
     * is unboxed, so passing null throws a NullPointerException.
     */
    public WebsiteResource(String websiteName, String websiteUrl, Integer drawableId, boolean isSearch, long timestamp) {
        this.websiteUrl = websiteUrl;
        this.websiteName = websiteName;
        this.websiteIconUrl = "";
        this.websiteTitle = websiteName;
        this.websiteIcon = null;
        this.drawableId = drawableId;
        this.timestamp = timestamp;
        this.isSearch = isSearch;
    }

    public String getWebsiteUrl(){
        return websiteUrl;
    }

    public String getWebsiteName(){
        return websiteName;
    }

    public String getWebsiteIconUrl(){
        return websiteIconUrl;
    }

    public String getWebsiteTitle(){
        return websiteTitle;
    }

    public Bitmap getWebsiteIcon(){
        return websiteIcon;
    }

    /**
     * Unboxes the stored Long into the long return value.
     */
    public long getTimestamp(){
        return timestamp;
    }

    public int getDrawableId() { return drawableId; }

    public boolean isSearch() { return isSearch; }
}
