/*
 * Classifies MIME type strings into document, image, video and audio groups, picks an icon from
 * the first group that matches, and maps a type to a file extension through the platform's
 * MimeTypeMap. Null is accepted everywhere and matches no group.
 */
package co.miravio.constants;

import android.webkit.MimeTypeMap;

import co.miravio.R;

/**
 * Groups download MIME types the way the download history tabs do, with an icon for each group.
 */
public class MimeTypes {

    private static final String DEFAULT_EXTENSION = "bin";

    /**
     * The file extension for a MIME type, "bin" when none is known.
     */
    public static String extensionForMimetype(String mimetype) {
        // Null skips the lookup; an unknown type also gets null from MimeTypeMap, and both cases
        // end as "bin".
        String extension = mimetype == null ? null
                : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
        return extension == null ? DEFAULT_EXTENSION : extension;
    }

    public static int iconForMimetype(String mimetype) {
        if (isDocument(mimetype)) {
            return R.drawable.ic_mime_document;
        } else if (isImage(mimetype)) {
            return R.drawable.ic_mime_image;
        } else if (isVideo(mimetype)) {
            return R.drawable.ic_mime_video;
        } else if (isAudio(mimetype)) {
            return R.drawable.ic_mime_audio;
        }
        // Types that match no group, null included, get the generic download icon.
        return R.drawable.ic_get_app_grey_700_24dp;
    }

    /**
     * The same types as the "docs" download tab.
     */
    public static boolean isDocument(String mimetype) {
        // Exact, case-sensitive comparison, so a type carrying parameters, such as
        // "application/pdf; name=x", is not a document.
        return "application/msword".equals(mimetype) || "application/pdf".equals(mimetype);
    }

    public static boolean isImage(String mimetype) {
        return mimetype != null && mimetype.startsWith("image/");
    }

    public static boolean isVideo(String mimetype) {
        return mimetype != null && mimetype.startsWith("video/");
    }

    public static boolean isAudio(String mimetype) {
        return mimetype != null && mimetype.startsWith("audio/");
    }
}
