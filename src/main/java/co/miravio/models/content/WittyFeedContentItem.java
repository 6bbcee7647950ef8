/*
 * Adds an id, description and category to a content item whose source is always the fixed "Witty
 * Feed" label. It also copies typed lists into the base-type list that generic content code takes.
 */
package co.miravio.models.content;

import java.util.ArrayList;
import java.util.List;

public class WittyFeedContentItem extends ContentItem {
    private static final String SOURCE = "Witty Feed";
    private String contentId;
    private String contentDesc;
    private String contentCategory;

    public WittyFeedContentItem(String title, String contentUrl, String imageUrl, String id,
                                      String description, String category) {
        // The source is not a constructor argument, so every instance reports SOURCE.
        super(title, contentUrl, imageUrl, SOURCE);
        contentId = id;
        contentDesc = description;
        contentCategory = category;
    }

    public String getContentDesc() {
        return contentDesc;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentCategory() {
        return contentCategory;
    }

    /**
     * A List<WittyFeedContentItem> is not a List<ContentItem> under Java generics, so the elements
     * are copied into a new ArrayList. Changes to the result leave the input untouched, and a null
     * list throws.
     */
    public static List<ContentItem> castListToContentItems(List<WittyFeedContentItem> list) {
        return new ArrayList<>(list);
    }
}
