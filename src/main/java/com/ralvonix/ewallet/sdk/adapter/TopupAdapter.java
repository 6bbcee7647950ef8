package com.ralvonix.ewallet.sdk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.helper.AccountHelper;

import java.math.BigDecimal;
import java.util.Locale;

public class TopupAdapter extends RecyclerView.Adapter<TopupAdapter.TopupViewHolder> {

    static final String TAG = TopupAdapter.class.getSimpleName();

    private TopupProduct[] products;
    private Context context;
    private Resources resources;

    public TopupAdapter(Context context, TopupProduct[] products, OnProductSelectedListener listener) {
        this.context = context;
        this.resources = context.getResources();
        setProducts(products);
        this.listener = listener;
    }

    public void setProducts(TopupProduct[] products) {
        // Clone the products array
        this.products = products.clone();
        // Notify the list of the change
        notifyDataSetChanged();
    }

    @Override
    public TopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ewallet_widget_topup_product, parent, false);
        return new TopupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null array.
        return (products != null) ? products.length : 0;
    }

    @Override
    public void onBindViewHolder(TopupViewHolder holder, int position) {
        // Check bounds first
        if (position > products.length)
            return;

        // Get the product to configure this view
        TopupProduct product = products[position];

        // Button text is the monetary value of the top up
        String buttonText = StringUtils.formatCurrency(BigDecimal.valueOf(product.getValue()),
            product.getCurrency());
        holder.setButtonText(buttonText);

        if (product.isTalktime()) {
            holder.setDetails1Text(buttonText);
            holder.setDetails2Visible(true);
            holder.setDetails2Text(resources.getString(R.string.talktime_recharge));
        } else {
            // Get the product data
            holder.setDetails1Text(String.format(Locale.ENGLISH, "%s %s",
                StringUtils.formatBytes(product.getBytes()),
                    resources.getString(product.getPlanResource())));
            // Set the validity text and show it only when validity is non-zero
            if (product.getValidityMillis() > 0L) {
                holder.setDetails2Visible(true);
                holder.setDetails2Text(product.getValidityString(resources));
            } else {
                holder.setDetails2Visible(false);
                holder.setDetails2Text(null);
            }
        }
        // Disable the button if the user's balance prevents them from being able to
        // use this particular product.
        boolean enabled = AccountStore.getInstance(context)
            .getBalance(AccountHelper.getCurrencyCode(context))
                .getBalance().floatValue() >= product.getValue();
        holder.setButtonEnabled(enabled);

        // Add the click listener
        holder.setButtonClickListener(new ProductClickListener(this, product));
    }

    /**
     * Read by ProductClickListener at click time, not captured at bind time.
     */
    OnProductSelectedListener listener;

    public interface OnProductSelectedListener {
        void onProductSelected(TopupProduct product);
    }

    public static class TopupViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        private TextView details1, details2;

        public TopupViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            details1 = itemView.findViewById(R.id.widget_topup_product_details_1);
            details2 = itemView.findViewById(R.id.widget_topup_product_details_2);
            button = itemView.findViewById(R.id.widget_topup_product_button);
        }

        /**
         * Set the button text
         * @param text the text to show on the button
         */
        public void setButtonText(String text) {
            this.button.setText(text);
        }

        /**
         * Set the product details 1 text
         * @param text the text to show inside the product details 1 view
         */
        public void setDetails1Text(String text) {
            this.details1.setText(text);
        }

        /**
         * Set the product details 2 text
         * @param text the text to show inside the product details 2 view
         */
        public void setDetails2Text(String text) {
            this.details2.setText(text);
        }

        /**
         * Set the details 2 view's visibility
         * @param visible whether to make the view visible or gone
         */
        public void setDetails2Visible(boolean visible) {
            this.details2.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Set a click listener on the button
         * @param listener the listener to set on the button
         */
        public void setButtonClickListener(View.OnClickListener listener) {
            this.button.setOnClickListener(listener);
        }

        public void setButtonEnabled(boolean enabled) {
            this.button.setEnabled(enabled);
        }
    }
}
