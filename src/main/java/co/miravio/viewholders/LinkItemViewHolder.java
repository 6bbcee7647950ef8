/*
 * Holds the views of one link row in a RecyclerView: favicon, URL text, title text and a menu
 * icon. All four views are found once in the constructor. setLinkID tags the menu view with the
 * link id under LINK_ID_KEY, so code that gets the view from getLinkMenu can read the id back with
 * getTag and the same key.
 */
package co.miravio.viewholders;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;

public class LinkItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * A resource id is used as the key because View.setTag(int, Object) requires keys that are app
     * resource ids.
     */
    public static final int LINK_ID_KEY = R.string.menu_link_tag_key;
    private ImageView icon;
    private TextView pageUrl, pageTitle;
    private ImageView linkMenu;

    public LinkItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.favicon);
        pageUrl = itemView.findViewById(R.id.page_url);
        pageTitle = itemView.findViewById(R.id.page_title);
        linkMenu = itemView.findViewById(R.id.link_menu);
    }

    public ImageView getLinkMenu() {
        return linkMenu;
    }

    public void setIcon(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    public void populatePageUrl(String text) {
        pageUrl.setText(text);
    }

    public void populatePageTitle(String text) {
        pageTitle.setText(text);
    }

    public void setLinkID(String id) {
        linkMenu.setTag(LINK_ID_KEY, id);
    }

}
