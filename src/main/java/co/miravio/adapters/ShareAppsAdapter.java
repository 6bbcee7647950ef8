/*
 * Lists the apps that can handle a share action as rows with an icon and a label. The ResolveInfo
 * list is held as given. Each getView loads that entry's label and icon through the application's
 * PackageManager and binds them into a recycled row holder.
 */
package co.miravio.adapters;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;

import java.util.List;

public class ShareAppsAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Obtained once from the application context and reused for every label and icon load.
     */
    private PackageManager packageManager;
    private List<ResolveInfo> shareApps;

    public ShareAppsAdapter (Activity activity, List<ResolveInfo> shareApps) {
        this.activity = activity;
        this.packageManager = activity.getApplicationContext().getPackageManager();
        this.shareApps = shareApps;
    }

    @Override
    public int getCount() {
        return shareApps.size();
    }

    @Override
    public Object getItem(int position) {
        return shareApps.get(position);
    }

    /**
     * Loaded again on every bind; labels and icons are not cached between calls.
     */
    private CharSequence getItemLabel(int position) {
        return shareApps.get(position).loadLabel(packageManager);
    }

    private Drawable getItemIcon(int position) {
        return shareApps.get(position).loadIcon(packageManager);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated only when no view is offered for recycling; otherwise the holder
        // stored in its tag is reused.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.share_app_icon_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.share_app_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.share_app_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Drawable icon = getItemIcon(position);
        CharSequence label = getItemLabel(position);

        viewHolder.icon.setImageDrawable(icon);
        viewHolder.title.setText(label);

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
