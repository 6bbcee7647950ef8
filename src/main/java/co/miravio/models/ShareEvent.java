/*
 * Describes something to share as a serializable value: an id, an int title id, and optional link
 * and image URLs. Callers create a Builder with the required id and title, set the URLs through
 * chained setters, and call build, which copies all four fields into a new event.
 */
package co.miravio.models;

import java.io.Serializable;

public class ShareEvent implements Serializable {
    private String id;
    /**
     * Holds the int passed to the Builder as its title.
     */
    private int shareActivityTitle;
    private String linkUrl;
    private String imageUrl;

    /**
     * Copies the builder's current values, so later changes to the builder do not affect events
     * already built.
     */
    public ShareEvent(Builder builder) {
        this.id = builder.id;
        this.shareActivityTitle = builder.title;
        this.linkUrl = builder.linkUrl;
        this.imageUrl = builder.imageUrl;
    }

    public String getEventId() {
        return id;
    }

    public int getShareActivityTitleId() {
        return shareActivityTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() { return imageUrl; }

    public static class Builder {
        private String id;
        private int title;
        private String linkUrl;
        private String imageUrl;

        public Builder(String id, int title) {
            this.id = id;
            this.title = title;
        }

        /**
         * Returns the same builder so calls can be chained; any URL that is never set stays null.
         */
        public Builder setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareEvent build() {
            return new ShareEvent(this) ;
        }
    }
}
