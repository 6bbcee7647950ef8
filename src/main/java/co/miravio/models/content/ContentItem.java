/*
 * Holds the four display fields shared by content cards: title, link, image link and source name.
 * They are set once through the constructor and read back through getters, with no setters.
 */
package co.miravio.models.content;

public abstract class ContentItem {
    private String contentTitle;
    private String contentUrl;
    private String contentImageUrl;
    private String contentSource;

    /**
     * Package-private, so only classes in this package can build items; a subclass such as
     * WittyFeedContentItem supplies its own source name here.
     */
    ContentItem(String contentTitle, String contentUrl, String contentImageUrl,
                       String contentSource) {
        this.contentTitle = contentTitle;
        this.contentUrl = contentUrl;
        this.contentImageUrl = contentImageUrl;
        this.contentSource = contentSource;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getContentImageUrl() {
        return contentImageUrl;
    }

    public String getContentSource() {
        return contentSource;
    }
}
