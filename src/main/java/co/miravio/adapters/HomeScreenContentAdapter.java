/*
 * Shows home-screen content items as rows with an image, title and source. onBindViewHolder loads
 * the image with Picasso and sets the texts. It also attaches a click handler that passes the item
 * to the listener's click callback, then reports the item through the listener's view callback.
 * The view callback fires on every bind, so a row that is rebound after scrolling is reported
 * again. The item list is held by reference, and the caller is responsible for keeping it
 * consistent with what the adapter is told.
 */
package co.miravio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.models.content.ContentItem;

import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeScreenContentAdapter extends RecyclerView.Adapter<HomeScreenContentAdapter.ContentViewHolder> {
    private List<? extends ContentItem> contentItems;
    private Context context;
    private HomeScreenContentItemOnClickListener listener;

    public HomeScreenContentAdapter(Context context, List<? extends ContentItem> contentItems, HomeScreenContentItemOnClickListener listener) {
        this.context = context;
        this.contentItems = contentItems;
        this.listener = listener;
    }

    /**
     * Keeps the row's root view so the whole row, not just a child view, receives the click
     * handler.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        private View contentView;

        private ImageView contentImage;
        private TextView contentTitle;
        private TextView contentSource;

        ContentViewHolder(View view) {
            super(view);
            this.contentView = view;

            contentImage = (ImageView) view.findViewById(R.id.content_item_image);
            contentTitle = (TextView) view.findViewById(R.id.content_item_title);
            contentSource = (TextView) view.findViewById(R.id.content_item_source);
        }
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homescreen_content_item, parent, false);
        return new ContentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        // Final so the click handler can capture it; rebinding replaces the handler, so a recycled
        // row always reports its current item.
        final ContentItem contentItem = contentItems.get(position);
        Picasso.with(context).load(contentItem.getContentImageUrl()).into(holder.contentImage);
        holder.contentTitle.setText(contentItem.getContentTitle());
        holder.contentSource.setText(contentItem.getContentSource());

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHomeScreenContentItemClick(contentItem);
            }
        });
        ContentItem item  = contentItems.get(position);
        // Reports a view only for a non-null item.
        if (item != null) {
            listener.onHomeScreenContentItemView(item);
        }
    }

    @Override
    public int getItemCount() {
        return contentItems.size();
    }

    public interface HomeScreenContentItemOnClickListener {
        void onHomeScreenContentItemClick(ContentItem item);
        void onHomeScreenContentItemView(ContentItem item);
    }

}
