/*
 * Backs a grid with HoroscopeHelper.ALL_SIGNS. Each cell shows a sign's icon and name, and a tap
 * starts HoroscopeActivity with the sign's key under HoroscopeActivity.SIGN. Cells are recycled
 * through convertView.
 */
package co.miravio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.HoroscopeActivity;
import co.miravio.utilities.HoroscopeHelper;

/**
 * Grid of the twelve sun signs; tapping one opens the horoscope screen for that sign.
 */
public class SunSignAdapter extends BaseAdapter {

    /**
     * context inflates the cells, while activity starts the horoscope screen.
     */
    private final Context context;
    private final Activity activity;

    public SunSignAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return HoroscopeHelper.ALL_SIGNS.length;
    }

    @Override
    public HoroscopeHelper.HoroscopeSign getItem(int position) {
        return HoroscopeHelper.ALL_SIGNS[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which works because the array's order and length are
        // fixed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sun_sign_item, parent, false);
        }
        final HoroscopeHelper.HoroscopeSign sign = getItem(position);
        ((ImageView) convertView.findViewById(R.id.sun_sign_item_icon)).setImageResource(sign.getIconID());
        ((TextView) convertView.findViewById(R.id.sun_sign_item_name)).setText(sign.getSignName());
        // Set on every bind, not only on inflation. Otherwise a recycled cell would keep the
        // listener, and so the sign, of its earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, HoroscopeActivity.class);
                intent.putExtra(HoroscopeActivity.SIGN, sign.getSignKey());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
