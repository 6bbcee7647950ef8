package co.miravio.models;

import android.content.Context;
import android.graphics.Bitmap;

import co.miravio.R;
import co.miravio.utilities.IconsHelper;
import co.miravio.utilities.StringUtils;
import co.miravio.utilities.UrlUtils;

/**
 * A history or bookmark row: url, title and the site's icon (the cached favicon, or a letter
 * icon).
 */
public class LinkCollectionItem {

    private static final int MINIMUM_ICON_SIZE = 32;

    private final String url;
    private final String title;
    private final Bitmap favicon;

    private LinkCollectionItem(String url, String title, Bitmap favicon) {
        this.url = url;
        this.title = title;
        this.favicon = favicon;
    }

    public static LinkCollectionItem getInstance(String url, String title, Context context) {
        String name = UrlUtils.getWebsiteName(url);
        if (StringUtils.isBlank(name)) {
            name = StringUtils.isBlank(title) ? "?" : title;
        }
        int size = (int) context.getResources().getDimension(R.dimen.home_page_icon_image_size);
        Bitmap favicon = IconsHelper.getBitmap(name, url, context, size, size, MINIMUM_ICON_SIZE);
        return new LinkCollectionItem(url, title, favicon);
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getFavicon() {
        return favicon;
    }
}
