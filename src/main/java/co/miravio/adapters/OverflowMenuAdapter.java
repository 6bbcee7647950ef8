/*
 * Backs a ListView-style overflow menu from a list of OverflowMenuListItem. Each row shows a
 * title, an optional checkbox toggle, a separator and an optional arrow for more options. getView
 * reuses convertView when it can, storing and recovering a ViewHolder through the row's tag. Every
 * field is set explicitly on each call, so a recycled row never shows the previous item's state.
 * Counting, item lookup and position lookup read the stored list directly.
 */
package co.miravio.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.models.OverflowMenuListItem;

import java.util.List;

public class OverflowMenuAdapter extends ArrayAdapter<OverflowMenuListItem> {
	
	private int layoutResourceId;
	private Context context;
	private List<OverflowMenuListItem> items;
	
	public OverflowMenuAdapter(
			final Context context,
			final int layoutResourceId,
			final List<OverflowMenuListItem> items) {
		super(context, layoutResourceId, items);
		
		this.layoutResourceId = layoutResourceId;
		this.items = items;
		this.context = context;
	}
	
	@Override
	public int getCount(){
		return items.size();
	}
	
	@Override
	public OverflowMenuListItem getItem(final int location){
		return items.get(location);
	}
	
	@Override
	public int getPosition(final OverflowMenuListItem item){
		// Relies on the item's equals, returning -1 when the item is absent.
		return items.indexOf(item);
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent){
		View row = convertView;
		ViewHolder viewHolder = null;
		
		if (row == null) {
			// Requires that the context given to the constructor is an Activity, because the cast
			// fails otherwise.
			row = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.buttonView = (TextView) row.findViewById(R.id.overflow_item);
			viewHolder.separatorView = row.findViewById(R.id.overflow_separator);
			viewHolder.switchView = (CheckBox) row.findViewById(R.id.menu_switch);
			viewHolder.dropdownArrow = (ImageView) row.findViewById(R.id.menu_options_arrow);
			row.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)row.getTag();
		}
		
		OverflowMenuListItem button = getItem(position);
		viewHolder.buttonView.setText(button.getTitle());
		viewHolder.buttonView.setEnabled(button.getEnabled());
		// Keeps the checkbox from taking taps itself, so it shows state while the row handles the
		// tap.
		viewHolder.switchView.setClickable(false);
		row.setFocusable(false);
		
		if(button.getShowToggle()){
			viewHolder.switchView.setVisibility(View.VISIBLE);
			viewHolder.switchView.setChecked(button.isSwitchOn());
		} else {
			viewHolder.switchView.setVisibility(View.GONE);
		}
		
		int color = ContextCompat.getColor(getContext(), button.getEnabled() ? R.color.menu_enabled : R.color.menu_disabled);
		viewHolder.buttonView.setTextColor(color);
		// The item's value is used directly as a View visibility constant.
		viewHolder.separatorView.setVisibility(button.getSeparatorVisibility());
		
		if(button.getAnimation() != null){
			// Starts the item's animation on every getView call, including when the row is reused.
			row.startAnimation(button.getAnimation());
		}
		
		if(button.isMoreOptions()){
			viewHolder.dropdownArrow.setVisibility(View.VISIBLE);
		} else {
			viewHolder.dropdownArrow.setVisibility(View.GONE);
		}
		
		return row;
	}
	
	private static class ViewHolder
	{
		TextView buttonView;
		View separatorView;
		CheckBox switchView;
		ImageView dropdownArrow;
	}
	
}
