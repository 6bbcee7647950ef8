/*
 * Supplies list rows for a list of CPIAd items, each row showing the ad's icon and name from a
 * layout id the caller passes in. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, so the two child lookups run only when a row is first inflated. replaceAll swaps the
 * contents of the held list in place and then notifies observers, so the attached list redraws
 * from the new data.
 */
package co.miravio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;

import co.miravio.models.ads.CPIAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CPICardAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = CPICardAdapter.class.getSimpleName();
    private Activity activity;
    /**
     * This is the caller's own list object, so replaceAll changes what the caller's reference sees
     * as well.
     */
    private ArrayList<CPIAd> directCPIResources;
    private int layoutResourceId;

    /**
     * Caches the icon and title views of one inflated row so a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView cpiIcon;
        TextView  cpiTitle;
    }

    public CPICardAdapter(Activity activity,
                          ArrayList<CPIAd> cpiAds,
                          int layoutResId) {
        this.activity = activity;
        this.directCPIResources = cpiAds;
        this.layoutResourceId = layoutResId;
    }

    /**
     * cpis must be a different list from the one held here, because the held list is cleared
     * before cpis is copied in; notifying comes last so the list redraws from the refilled data.
     */
    public void replaceAll(ArrayList<CPIAd> cpis) {
        directCPIResources.clear();
        directCPIResources.addAll(cpis);
        notifyDataSetChanged();
    }

    public CPICardAdapter() {

    }

    @Override
    public int getCount() {
        return directCPIResources.size();
    }

    @Override
    public CPIAd getItem(int i) {
        return directCPIResources.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        ViewHolder holder;
        // A null view means there is no recycled row, so a new one is inflated using the parent
        // for layout params but not attached, since the list attaches it itself.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, viewGroup, false);

            holder = new ViewHolder();
            holder.cpiIcon = (ImageView) row.findViewById(R.id.home_page_cpi_icon_image);
            holder.cpiTitle = (TextView) row.findViewById(R.id.homepage_cpi_ad_title);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Picasso loads the icon into the view asynchronously, while the title is set at once.
        CPIAd cpiAdObject = getItem(i);
        Picasso.with(activity).load(cpiAdObject.getIconURL()).into(holder.cpiIcon);
        holder.cpiTitle.setText(cpiAdObject.getName());
        return row;
    }
}
