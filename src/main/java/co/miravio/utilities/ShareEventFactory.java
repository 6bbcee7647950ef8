/*
 * Builds the ShareEvent values that ShareHelper passes to the share screen, each pairing one of
 * the ids below with a title string resource. Only the content and image ids, and only with a
 * non-blank URL, change the title, the message or the intent that ShareHelper sends.
 */
package co.miravio.utilities;

import co.miravio.R;
import co.miravio.models.ShareEvent;

public class ShareEventFactory {
    /**
     * ShareHelper matches these ids with equals, so changing a value changes which branch each
     * event takes.
     */
    public static final String SHARE_DEFAULT = "DF";
    public static final String SHARE_CONTENT = "CNT";
    public static final String SHARE_TOPUP_CONFIRMATION = "TPCF";
    public static final String SHARE_IMAGE = "IMG";

    public static ShareEvent getTopupConfirmationShare() {
        return new ShareEvent.Builder(SHARE_TOPUP_CONFIRMATION, R.string.share_activity_pitch)
                .build();
    }

    public static ShareEvent getDefaultShareContentEvent() {
        return new ShareEvent.Builder(SHARE_DEFAULT, R.string.share_activity_pitch).build();
    }

    public static ShareEvent getShareLinkEvent(String linkUrl) {
        ShareEvent.Builder builder = new ShareEvent.Builder(SHARE_CONTENT,
                R.string.share_activity_content_share);
        return builder.setLinkUrl(linkUrl).build();
    }

    public static ShareEvent getShareImageEvent(String imageUrl) {
        ShareEvent.Builder builder = new ShareEvent.Builder(SHARE_IMAGE,
                R.string.share_this_image);
        return builder.setImageUrl(imageUrl).build();
    }
}
