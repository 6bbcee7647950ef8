/*
 * Binds rows of a database Cursor to link rows holding a URL, title and favicon, and forwards row
 * and menu taps to the owning BaseLinkCollectionActivity. setCursor swaps in a new cursor and
 * closes the old one, so the adapter owns whatever cursor it holds. setCursor makes no notify call
 * itself. A null cursor is reported as zero items, so no bind is requested for it.
 */
package co.miravio.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.miravio.R;
import co.miravio.activities.BaseLinkCollectionActivity;
import co.miravio.models.LinkCollectionItem;
import co.miravio.viewholders.LinkItemViewHolder;

public class LinkCollectionAdapter extends RecyclerView.Adapter<LinkItemViewHolder> {


    Cursor cursor;
    BaseLinkCollectionActivity activity;

    public LinkCollectionAdapter(BaseLinkCollectionActivity activity, Cursor cursor) {
        this.cursor = cursor;
        this.activity = activity;
    }

    /**
     * Passing the cursor that is already held does nothing, so the live cursor is never closed by
     * mistake.
     */
    public void setCursor(final Cursor newCursor) {
        if (newCursor != cursor) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = newCursor;
        }
    }

    @Override
    public int getItemCount() {
        int result = 0;

        if (cursor != null) {
            result = cursor.getCount();
        }
        return result;
    }

    @Override
    public final void onBindViewHolder(final LinkItemViewHolder holder, final int position) {
        // A failed move leaves the holder as it was. Columns 0 and 2 of the current row are passed
        // to LinkCollectionItem.getInstance, and the URL it returns also serves as the row's link
        // id.
        if (cursor.moveToPosition(position)) {
            final LinkCollectionItem linkItem = LinkCollectionItem.getInstance(cursor.getString(0), cursor.getString(2), activity);
            holder.populatePageUrl(linkItem.getUrl());
            holder.populatePageTitle(linkItem.getTitle());
            holder.setLinkID(linkItem.getUrl());
            holder.setIcon(linkItem.getFavicon());

        }

    }

    /**
     * Click handlers are attached once per inflated view rather than per bind. They pass only the
     * tapped view to the activity, not a position or an item.
     */
    @Override
    public LinkItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.link_item, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                activity.onLinkItemClick(v);
            }
        });
        LinkItemViewHolder holder = new LinkItemViewHolder(v);
        holder.getLinkMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                activity.onLinkMenuClick(v);
            }
        });
        return holder;
    }
}
