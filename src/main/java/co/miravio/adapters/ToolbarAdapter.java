/*
 * Builds the rows of the browser's more-options list from the ToolbarItem enum, in enum order,
 * dropping HOME when the home-page experiment check is false for this activity. Each row is
 * inflated from one fixed layout, reuses a ViewHolder kept in the view tag, and gets the item's
 * string and icon resources. A click listener set in getView routes each item to its matching
 * ToolbarHelper action with the owning BrowserActivity; an item with no matching branch does
 * nothing on click. The item list is fixed once the constructor ends.
 */
package co.miravio.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.helpers.ToolbarHelper;
import co.miravio.models.ToolbarItem;
import co.miravio.utilities.ExperimentHelper;

import java.util.ArrayList;
import java.util.List;

public class ToolbarAdapter extends BaseAdapter {


	/**
	 * Filled only in the constructor; its order is the order of the rows.
	 */
	private List<ToolbarItem> items = new ArrayList<>();
    public class ViewHolder {

        public ImageView icon;
        public TextView text;

        public ViewHolder(View v) {

            icon = (ImageView) v.findViewById(R.id.toolbar_icon);
            text = (TextView) v.findViewById(R.id.toolbar_text);
        }

        public void setText(int stringResId) {
            text.setText(stringResId);
        }

        public void setIcon(int iconResId) {

            icon.setImageResource(iconResId);
        }


    }

    BrowserActivity activity;

    public ToolbarAdapter(BrowserActivity activity) {

        this.activity = activity;

		// For example, if useHomePage returns false, every enum value except HOME is added, so
		// getCount is one less than the number of enum values.
		for(ToolbarItem item : ToolbarItem.values()){
			if (ToolbarItem.HOME.equals(item)) {
				if (ExperimentHelper.useHomePage(activity)) {
					items.add(item);
				}
			} else {
				items.add(item);
			}
		}
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return  position>=0 && position < items.size() ?  items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        // A valid position is its own id; any other position gives -1.
        return position >=0 && position < items.size() ? position : -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if( view == null){

            view = activity.getLayoutInflater().inflate(R.layout.toolbar_more_items, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);

        }else{

            holder = (ViewHolder) view.getTag();
        }

		// Unlike getItem, this indexes the list directly, so position must be in range.
		final ToolbarItem item = items.get(position);

        holder.setText(item.getStringResourceId());
        holder.setIcon(item.getIconResourceId());

		// The listener is set again on every bind because a recycled view still holds the previous
		// row's listener; item is final so the anonymous class can capture it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(ToolbarItem.HOME.equals(item)){
					ToolbarHelper.showHome(activity);
				} else if(ToolbarItem.RECHARGE_HISTORY.equals(item)){
					ToolbarHelper.showRechargeHistoryActivity(activity);
				} else if(ToolbarItem.ADD_BOOKMARK.equals(item)){
					ToolbarHelper.showAddBookmark(activity);
				} else if(ToolbarItem.BOOKMARKS.equals(item)){
					ToolbarHelper.showBookmarkActvity(activity);
				} else if(ToolbarItem.DOWNLOAD.equals(item)){
					ToolbarHelper.showDownloadAction(activity);
				} else if(ToolbarItem.FEEDBACK.equals(item)){
					ToolbarHelper.showFeedback(activity);
				} else if(ToolbarItem.HISTORY.equals(item)){
					ToolbarHelper.showHistoryActivity(activity);
				} else if(ToolbarItem.DEFAULT_BROWSER.equals(item)){
					ToolbarHelper.makeZenDefault(activity);
				} else if(ToolbarItem.CLOSE.equals(item)){
					ToolbarHelper.hideMoreOptions(activity);
				}

			}
		});
        return view;
    }

	private void setupClickAction() {



	}
}
