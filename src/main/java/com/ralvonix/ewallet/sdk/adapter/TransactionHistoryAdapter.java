/*
 * Lists transactions newest first, one row each, with a date, icon, title and details that each
 * Transaction produces from a Context. setTransactions keeps the list it is given, sorts that same
 * list in place with a shared comparator and refreshes every row, so it is also how new data is
 * shown. Dates use the short date pattern of the device's settings, fetched once when the adapter
 * is built.
 */
package com.ralvonix.ewallet.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.model.Transaction;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.TransactionViewHolder> {

    private static final String TAG = TransactionHistoryAdapter.class.getSimpleName();

    /**
     * The comparator holds no state, so one instance serves every adapter.
     */
    private static final Comparator comparator = new TransactionTimeComparator();

    private List transactions;
    private Context context;
    private DateFormat dateFormat;

    public TransactionHistoryAdapter(Context context, List transactions) {
        this.context = context;
        // Get the current locale based date format
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        // Going through setTransactions means the first list is sorted the same way as any later
        // one.
        setTransactions(transactions);
    }

    public void setTransactions(List transactions) {
        // No copy is made: the caller's list is the one reordered, and later edits to it appear
        // only after a notify call.
        this.transactions = transactions;
        // Sort the list by descending order of time
        Collections.sort(this.transactions, comparator);
        // Notify the list of the change
        notifyDataSetChanged();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ewallet_widget_transaction_history_item, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view rather than failing here.
        return (transactions != null) ? transactions.size() : 0;
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        // Check bounds first
        if (position > transactions.size())
            return;

        // Get the transaction to configure this item
        Transaction transaction = (Transaction) transactions.get(position);
        // Set the date first based on user's locale
        holder.setDate(dateFormat.format(new Date(transaction.getTransactionTime())));
        // Set the icon after getting the resource
        holder.setIcon(transaction.getIcon(context));
        // Get the transaction title for this category
        holder.setHeading(transaction.getTransactionTitle(context));
        // Get the transaction details for this category
        holder.setDetails(transaction.getTransactionDetails(context));
    }

    /**
     * Caches the four views found once per inflated row, so binding does no view lookups.
     */
    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView dateView;
        private TextView headingView;
        private TextView detailsView;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            // Get all the views from the layout
            findViews(itemView);
        }

        private void findViews(View itemView) {
            dateView = itemView.findViewById(R.id.widget_transaction_history_date);
            headingView = itemView.findViewById(R.id.widget_transaction_history_heading);
            detailsView = itemView.findViewById(R.id.widget_transaction_history_details);
            iconView = itemView.findViewById(R.id.widget_transaction_history_icon);
        }

        public void setDate(String date) {
            this.dateView.setText(date);
        }

        public void setHeading(String text) {
            this.headingView.setText(text);
        }

        public void setDetails(String text) {
            this.detailsView.setText(text);
        }

        public void setIcon(int resId) {
            this.iconView.setImageResource(resId);
        }
    }
}
