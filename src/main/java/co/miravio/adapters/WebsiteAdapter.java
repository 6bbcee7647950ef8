/*
 * Backs an adapter view of website shortcuts, either favorites or popular sites, drawn with a row
 * layout the caller chooses. Each row shows an icon and a title. In edit mode, favorites also show
 * a remove button. Taps on a row or its remove button go to WebsiteAdapterCallbacks. removeItem
 * edits the list passed to the constructor directly.
 */
package co.miravio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.models.WebsiteResource;

import com.squareup.picasso.Picasso;

import java.util.List;

public class WebsiteAdapter extends BaseAdapter {

    private final static String TAG = WebsiteAdapter.class.getSimpleName();

    /**
     * Values for the type argument; only FAVORITES turns on the remove button.
     */
    public static class WebsiteType {
        public final static String FAVORITES = "favorites";
        public final static String POPULAR = "popular";
    }

    private Context context;
    private List<WebsiteResource> websiteResources;
    private int layoutResourceId;
    private WebsiteAdapterCallbacks listener;
    /**
     * Changed by setEditing, which redraws every row so the remove buttons appear or hide.
     */
    private boolean inEditMode = false;
    private String type;

    public WebsiteAdapter() {
    }

    public WebsiteAdapter(String type, Context context, List<WebsiteResource> websiteResources,
                          int layoutResourceId, WebsiteAdapterCallbacks listener) {
        this.type = type;
        this.context = context;
        this.websiteResources = websiteResources;
        this.layoutResourceId = layoutResourceId;
        this.listener = listener;

    }

    public void setEditing(boolean inEditMode) {
        this.inEditMode = inEditMode;
        notifyDataSetChanged();
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    @Override
    public int getCount() {
        return websiteResources.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Removes the entry by equals from the caller's list, then redraws.
     */
    public void removeItem(WebsiteResource websiteResource) {
        websiteResources.remove(websiteResource);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // The caller's layout must contain the three homepage_icon ids looked up here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    layoutResourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.websiteIcon = (ImageView) convertView.findViewById(R.id.homepage_icon_image);
            viewHolder.websiteRemove = (ImageView) convertView.findViewById(R.id.homepage_icon_remove);
            viewHolder.websiteTitle = (TextView) convertView.findViewById(R.id.homepage_icon_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WebsiteResource website = websiteResources.get(position);

        // Cancels any Picasso load still aimed at this recycled ImageView so that an older row's
        // icon cannot land in it later. Icon sources are tried in order: the in-memory bitmap,
        // then the icon URL, then a positive drawable id.
        Picasso.with(context).cancelRequest(viewHolder.websiteIcon);
        if (website.getWebsiteIcon() != null) {
            viewHolder.websiteIcon.setImageBitmap(website.getWebsiteIcon());
        } else if(!TextUtils.isEmpty(website.getWebsiteIconUrl())) {
            Picasso.with(context).load(website.getWebsiteIconUrl()).into(viewHolder.websiteIcon);
        } else if (website.getDrawableId() > 0) {
            viewHolder.websiteIcon.setImageDrawable(context.getResources()
                    .getDrawable(website.getDrawableId()));
        }

        viewHolder.websiteTitle.setText(website.getWebsiteTitle());

        // Example: an adapter of type "popular" never shows the remove button, even in edit mode.
        if (type.equals(WebsiteType.FAVORITES) && isInEditMode()) {
            viewHolder.websiteRemove.setVisibility(View.VISIBLE);
        } else {
            viewHolder.websiteRemove.setVisibility(View.GONE);
        }

        // Both listeners keep the bound position and read the list when tapped, so they report
        // whatever entry sits at that position at that moment.
        viewHolder.websiteRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onWebsiteDeleted(websiteResources.get(position));
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWebsiteClicked(websiteResources.get(position));
                }
            }
        });

        return convertView;
    }

    public interface WebsiteAdapterCallbacks {
        void onWebsiteDeleted(WebsiteResource website);
        void onWebsiteClicked(WebsiteResource website);
    }

    private static class ViewHolder {
        ImageView websiteIcon;
        ImageView websiteRemove;
        TextView websiteTitle;
    }
}
