/*
 * Binds TopupRecord entries to rows that show an amount, a status label, a date and a waiting
 * marker. Each row layout is inflated once and then reused through a ViewHolder kept in its tag.
 * The amount is shown as currency when the record has talktime, and otherwise as a data size.
 * Count, item and position lookups all read the list passed to the constructor.
 */
package co.miravio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.database.model.TopupRecord;
import co.miravio.helpers.LocaleHelper;
import co.miravio.utilities.StringUtils;
import co.miravio.utilities.Timestamp;

import com.pelsatro.client.constant.RechargeStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Class used for adapting a list of {@link co.miravio.database.model.TopupRecord}
 */
public class RechargeListArrayAdapter extends ArrayAdapter<TopupRecord> {

    private static class ViewHolder{
        TextView amount;
        TextView status;
        TextView date;
        TextView waiting;
    }

    private int layoutResourceId;
    private List<TopupRecord> items;
    private Context context;

    public RechargeListArrayAdapter(Context context, int layoutResourceId, ArrayList<TopupRecord> itemList) {
        super(context, layoutResourceId, itemList);
        this.layoutResourceId = layoutResourceId;
        this.items = itemList;
        this.context = context;
    }

    /**
     * Appends straight to the backing list and does not itself call notifyDataSetChanged, so the
     * view updates only when that is called.
     */
    @Override
    public void addAll(Collection<? extends TopupRecord> collection) {
        items.addAll(collection);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TopupRecord getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getPosition(TopupRecord item) {
        return items.indexOf(item);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder;


        if(row == null){

            // Requires an Activity context; any other Context makes this cast throw.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.amount = (TextView)row.findViewById(R.id.recharge_amount);
            holder.status = (TextView)row.findViewById(R.id.recharge_status);
            holder.date = (TextView)row.findViewById(R.id.recharge_date);
            holder.waiting = (TextView)row.findViewById(R.id.recharge_waiting);

            row.setTag(holder);
        }else{
            holder = (ViewHolder)row.getTag();
        }

        TopupRecord topupRecord = getItem(position);

        // A talktime of zero or less falls through to the data branch, so a record shows either
        // talktime or data, never both.
        if (topupRecord.getTopupTalktime() > 0) {
            holder.amount.setText(LocaleHelper.formatCurrency((double) topupRecord.getTopupTalktime(), context));
        } else {
            // Bytes are divided by 2^20 and then truncated: 5,242,880 bytes gives 5, and 1,572,864
            // bytes (1.5) gives 1.
            int megabytes = (int) ((double) topupRecord.getTopupBytes() / Math.pow(2, 20));
            String size = StringUtils.formatDataString(context, megabytes, false);
            holder.amount.setText(size);
        }

        // getStatusString yields a string resource id, which is resolved against the context here.
        holder.status.setText(context.getString(topupRecord.getStatus().getStatusString()));

        // The 1000L literal makes the multiplication happen in long, so large stored timestamps
        // cannot overflow int.
        String formattedDate = Timestamp.formatUIDateByLocale(topupRecord.getTimestamp() * 1000L, Locale.getDefault());
        holder.date.setText(formattedDate);

        // Only SUBMITTED records show the waiting marker; GONE on the other branch clears it from
        // recycled rows.
        if(topupRecord.getStatus() == RechargeStatus.SUBMITTED){
            holder.waiting.setVisibility(View.VISIBLE);
        }else{
            holder.waiting.setVisibility(View.GONE);
        }


        return row;
    }
}
