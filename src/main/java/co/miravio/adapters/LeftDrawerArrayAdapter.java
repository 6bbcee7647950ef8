/*
 * Supplies the left drawer's rows from a fixed list of LeftDrawerListItem. Each row layout is
 * inflated once and then reused through a ViewHolder stored in its tag. Each row shows the item's
 * title and icon, plus a notification icon that the item itself switches on or off every time the
 * row is bound.
 */
package co.miravio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.models.LeftDrawerListItem;

import java.util.List;

/**
 * Class used for adapting the left drawer content companding an Array of {@link co.miravio.models.LeftDrawerListItem}
 */

public class LeftDrawerArrayAdapter extends ArrayAdapter<LeftDrawerListItem> {

    /**
     * Caches the three child views found at inflation, so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        ImageView icon_notif;
        TextView title;
    }
    private int layoutResourceId;
    /**
     * This is the same list object passed to the constructor; count, item lookup and position all
     * read it directly.
     */
    private List<LeftDrawerListItem> items;
    private Context context;

    public LeftDrawerArrayAdapter(Context context, int resource, List<LeftDrawerListItem> objects) {
        super(context, resource, objects);
        this.layoutResourceId = resource;
        this.items = objects;
        this.context = context;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LeftDrawerListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getPosition(LeftDrawerListItem item) {
        return items.indexOf(item);
    }


    @Override
    public View getView(int position, View row, ViewGroup parent) {


        ViewHolder holder;
        if(row == null)
        {
            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView)row.findViewById(R.id.drawer_item_icon_image);
            holder.icon_notif = (ImageView)row.findViewById(R.id.drawer_item_icon_notif);
            holder.title = (TextView)row.findViewById(R.id.drawer_item_text);


            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        LeftDrawerListItem mItem = getItem(position);

        holder.title.setText(mItem.getTitle());
        holder.icon.setImageResource(mItem.getIcon());
        // Visibility is set on both branches because a recycled row may still carry the previous
        // item's notification state.
        if(mItem.shouldShowNewIndicator(context))
            holder.icon_notif.setVisibility(View.VISIBLE);
        else
            holder.icon_notif.setVisibility(View.GONE);

        return row;
    }
}
