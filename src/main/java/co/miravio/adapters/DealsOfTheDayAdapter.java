/*
 * Shows a list of daily deals, each row with an image, title, description and a view button.
 * RecyclerView creates rows through onCreateViewHolder and fills them in onBindViewHolder, which
 * loads the image with Picasso, sets the texts, wires the button to the supplied listener and then
 * records an impression through countImpression. Because impressions are counted on every bind, a
 * row that scrolls out and back is reported again. The deals list is held by reference, so the
 * caller owns it and must keep it in step with any adapter notifications.
 */
package co.miravio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.helpers.DealsHelper;
import co.miravio.managers.AdEventsManager;
import co.miravio.models.DealOfTheDay;
import co.miravio.utilities.ApiClient;

import com.squareup.picasso.Picasso;

import java.util.List;

public class DealsOfTheDayAdapter extends RecyclerView.Adapter<DealsOfTheDayAdapter.DealViewHolder> {
    private List<DealOfTheDay> deals;
    private Context context;
    private DealsOfTheDayOnClickListener listener;

    public DealsOfTheDayAdapter(Context context, List<DealOfTheDay> deals, DealsOfTheDayOnClickListener listener) {
        this.context = context;
        this.deals = deals;
        this.listener = listener;
    }

    /**
     * Looks up the four row views once per inflated row, so binding only sets their content and
     * never searches the view tree.
     */
    static class DealViewHolder extends RecyclerView.ViewHolder {
        private ImageView dealImage;
        private TextView dealTitle;
        private TextView dealDesc;
        private Button viewDeal;

        public DealViewHolder(View view) {
            super(view);

            dealImage = (ImageView) view.findViewById(R.id.deal_image);
            dealTitle = (TextView) view.findViewById(R.id.deal_title);
            dealDesc = (TextView) view.findViewById(R.id.deal_desc);
            viewDeal = (Button) view.findViewById(R.id.view_deal);
        }
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deals_of_the_day_item, parent, false);
        return new DealViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, int position) {
        // Declared final so the click listener below can capture it; each bind installs a new
        // listener, so a recycled row always acts on its current deal.
        final DealOfTheDay deal = deals.get(position);
        Picasso.with(context).load(deal.getImageUrl()).into(holder.dealImage);
        holder.dealTitle.setText(deal.getTitle());
        holder.dealDesc.setText(deal.getDescription());

        holder.viewDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDealsOfTheDayClick(context, deal);
            }
        });

        // Runs on every bind rather than once per deal.
        countImpression(deal);
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    /**
     * Reports one impression by sending the deal's category, as derived by DealsHelper, to
     * ApiClient.count under the two string-resource keys, then logs an event in the
     * AdEventsManager singleton.
     */
    private void countImpression(DealOfTheDay deal) {
        String category = DealsHelper.getDealCategory(deal);
        ApiClient.count(context, context.getString(R.string.k2_deals_of_the_day), context.getString(R.string.k3_impression), category);
        AdEventsManager.getInstance().addEvent(context, 1, 5, 2, 2);
    }

    public interface DealsOfTheDayOnClickListener {
        void onDealsOfTheDayClick(Context context, DealOfTheDay deal);
    }

}
