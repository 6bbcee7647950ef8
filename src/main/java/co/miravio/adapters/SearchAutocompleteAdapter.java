/*
 * Merges two asynchronous sources of autocomplete suggestions into one list that backs a dropdown:
 * local history matches and a suggestion search run by SuggestionSearchTask. Typed text goes to
 * the SearchFilter, which debounces each source on its own background HandlerThread. History is
 * looked up after 200 ms and the search task starts after 500 ms, and each newer keystroke cancels
 * the run that is still pending. Each source writes its results into its own locked list and then
 * calls updateSuggestionList, which interleaves, caps, sorts and publishes them for getView. The
 * normal Filter result path stays empty; the dropdown is updated only through
 * updateSuggestionList.
 */
package co.miravio.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.asynctasks.SuggestionSearchTask;
import co.miravio.customviews.BrowserAutoCompleteTextView;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.models.AutocompleteSuggestion;
import co.miravio.utilities.AutocompleteHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchAutocompleteAdapter extends BaseAdapter implements Filterable,
        SuggestionSearchTask.SuggestionsResultReceiver {

    /**
     * MAX_SUGGESTIONS caps the merged list. MAX_RESULTS is the top-N passed to the history lookup
     * and the starting capacity of both source lists.
     */
    private static final int MAX_SUGGESTIONS = 10;
    private static final int MAX_RESULTS = 5;
    /**
     * Delays measured from the last keystroke; history runs 300 ms before the search.
     */
    private static final long HISTORY_DELAY_AUTOCOMPLETE_MILLIS = 200;
    private static final long SEARCH_DELAY_AUTOCOMPLETE_MILLIS = 500;

    /**
     * The published list read by getCount, getItem and getView; updateSuggestionList replaces it
     * as a whole under its own lock.
     */
    private final List<AutocompleteSuggestion> suggestionList = new ArrayList<>();
    /**
     * The history runnable fills this list and resultReceived fills searchList, each under that
     * list's own monitor; only updateSuggestionList combines them.
     */
    private final List<AutocompleteSuggestion> historyList = new ArrayList<>(MAX_RESULTS);
    private final List<AutocompleteSuggestion> searchList = new ArrayList<>(MAX_RESULTS);
    private final Comparator<AutocompleteSuggestion> comparator = new SuggestionComparator();

    /**
     * Only one suggestion search is in flight at a time. The flag is set in performFiltering and
     * cleared when a result arrives.
     */
    private AtomicBoolean isSearching = new AtomicBoolean(false);

    private LinkCollectionDatabase historyDB;
    private Context context;
    private SearchFilter filter;
    private BrowserAutoCompleteTextView searchView;

    /**
     * The context is used for inflating, resources, the database and the main looper. searchView
     * receives the text when a commit icon is tapped.
     */
    public SearchAutocompleteAdapter(Context context, BrowserAutoCompleteTextView searchView) {
        this.context = context;
        this.searchView = searchView;
    }

    @Override
    public int getCount() {
        return suggestionList.size();
    }

    @Override
    public AutocompleteSuggestion getItem(int position) {
        return suggestionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getSuggestionView(suggestionList.get(position), convertView, parent);
    }

    /**
     * Rows are recycled: a holder is created once per inflated view and reused through the view
     * tag. History rows show the description as the main line and the title beneath it in light
     * blue; search rows show only the title and hide the second line.
     */
    private View getSuggestionView(AutocompleteSuggestion
                                           autocompleteSuggestion, View convertView, ViewGroup parent) {

        SuggestionViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.autocomplete_item,
                    parent, false);
            holder = new SuggestionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SuggestionViewHolder) convertView.getTag();
        }

        // Final, so the click listener below keeps this row's title even after the view is
        // recycled and rebound.
        final String title = autocompleteSuggestion.getTitle();

            if (autocompleteSuggestion.getSuggestionType()
                    .equals(AutocompleteSuggestion.SuggestionType.SUGGESTION_TYPE_HISTORY)) {

                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_history));
                holder.titleView.setText(autocompleteSuggestion.getDescription(context));

                holder.instructionView.setVisibility(View.VISIBLE);
                holder.instructionView.setText(title);
                holder.instructionView.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
            }

            if (autocompleteSuggestion.getSuggestionType()
                    .equals(AutocompleteSuggestion.SuggestionType.SUGGESTION_TYPE_SEARCH)) {

                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_search));
                holder.titleView.setText(title);
                holder.instructionView.setVisibility(View.GONE);
            }

            // Tapping the commit icon copies the suggestion into the search field and puts the
            // cursor at its end; for the title "news" the selection index is 4.
            holder.commitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setText(title);
                    searchView.setSelection(title.length());
                }
            });

            return convertView;
    }

    @Override
    public Filter getFilter() {
        // One filter per adapter, created lazily, so a single HandlerThread is started for the
        // adapter.
        if (filter == null) {
            filter = new SearchFilter();
        }
        return filter;
    }

    /**
     * Fetches the shared database instance on first use, which happens in a history lookup on the
     * filter's HandlerThread.
     */
    private LinkCollectionDatabase getHistoryDB() {
        if (historyDB == null) {
            historyDB = LinkCollectionDatabase.getInstance(context);
        }
        return historyDB;
    }

    @Override
    public void resultReceived(final List<AutocompleteSuggestion> resultList) {
        isSearching.set(false);

        synchronized (searchList) {
            searchList.clear();
            searchList.addAll(resultList);
        }

        updateSuggestionList();
    }

    public List<AutocompleteSuggestion> getSuggestionList() {
        return suggestionList;
    }

    public List<AutocompleteSuggestion> getHistoryList() {
        return historyList;
    }

    public List<AutocompleteSuggestion> getSearchList() {
        return searchList;
    }

    /**
     * Alternates history and search entries until MAX_SUGGESTIONS is reached or both run out.
     * Example: 3 history and 9 search entries give h1 s1 h2 s2 h3 s3, then s4 to s7, for 10 in
     * all, and s8 and s9 are dropped. The sort afterwards means the alternation decides only which
     * entries survive the cap, not their final order.
     */
    public void updateSuggestionList() {
        final List<AutocompleteSuggestion> list = new ArrayList<>(MAX_SUGGESTIONS);

        // Locks are taken as searchList then historyList. Each writer takes just one of them, so
        // no writer holds the second lock while it waits for the first.
        synchronized (searchList) {
            synchronized (historyList) {
                final Iterator<AutocompleteSuggestion> historyIterator = historyList.iterator();
                final Iterator<AutocompleteSuggestion> searchIterator = searchList.iterator();
                while (list.size() < MAX_SUGGESTIONS &&
                        (searchIterator.hasNext() || historyIterator.hasNext())) {
                    if (historyIterator.hasNext()) {
                        list.add(historyIterator.next());
                    }
                    // This second size check stops a search entry from being added after a history
                    // entry has just filled the tenth slot.
                    if (searchIterator.hasNext() && list.size() < MAX_SUGGESTIONS) {
                        list.add(searchIterator.next());
                    }
                }
            }
        }

        // The final order comes from AutocompleteSuggestion.compareTo through the comparator.
        Collections.sort(list, comparator);
        synchronized (suggestionList) {
            suggestionList.clear();
            suggestionList.addAll(list);
            notifyDataSetChanged();
        }
    }

    private static class SuggestionComparator implements Serializable, Comparator<AutocompleteSuggestion> {

        @Override
        public int compare(final AutocompleteSuggestion lhs, final AutocompleteSuggestion rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * Its performFiltering only schedules work; the results arrive later through the adapter's
     * lists.
     */
    private class SearchFilter extends Filter {

        private static final String HANDLER_THREAD_NAME = "AutoCompleteThread";
        private Handler handler;
        private Runnable suggestionSearchRunnable;
        private Runnable fetchHistoryListRunnable;

        /**
         * The started thread's looper runs every delayed history and search runnable.
         */
        public SearchFilter() {
            final HandlerThread thread = new HandlerThread(HANDLER_THREAD_NAME);
            thread.start();

            handler = new Handler(thread.getLooper());
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                String constraintString = constraint.toString();
                // Only the search query is lowercased. History lookup gets the text as typed.
                isSearching.set(true);
                // With the default locale, typing "News" sends "news" to the search.
                final String searchString = constraintString.toLowerCase(Locale.getDefault());
                runDelayedSuggestionTask(searchString,
                        SEARCH_DELAY_AUTOCOMPLETE_MILLIS);

                runDelayedFetchHistory(constraintString,
                        HISTORY_DELAY_AUTOCOMPLETE_MILLIS);
            }
            return filterResults;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {

        }

        /**
         * Debounce: the pending runnable is removed before the new one is posted, so only the last
         * constraint after 500 ms of quiet starts a task. The task object is built now but runs
         * only when the runnable fires, on AsyncTask's serial executor, so search tasks run one
         * after another.
         */
        protected void runDelayedSuggestionTask(final String constraint, long delay) {
            if (suggestionSearchRunnable != null) {
                handler.removeCallbacks(suggestionSearchRunnable);
            }

            final SuggestionSearchTask searchTask = new SuggestionSearchTask(constraint,
                    SearchAutocompleteAdapter.this, context.getApplicationContext());
            suggestionSearchRunnable = new Runnable() {
                @Override
                public void run() {
                    searchTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                }
            };
            handler.postDelayed(suggestionSearchRunnable, delay);
        }

        /**
         * The same debounce for history with the shorter delay; each runnable keeps its own
         * constraint.
         */
        private void runDelayedFetchHistory(final String constraint, long delay) {
            if (fetchHistoryListRunnable != null) {
                handler.removeCallbacks(fetchHistoryListRunnable);
            }

            fetchHistoryListRunnable = new Runnable() {
                @Override
                public void run() {
                    fetchHistoryList(constraint, MAX_RESULTS);
                }
            };
            handler.postDelayed(fetchHistoryListRunnable, delay);
        }

        /**
         * Runs on the HandlerThread. It queries the database, keeps the top maxResults through
         * AutocompleteHelper and replaces historyList under its lock, then posts the merge.
         */
        protected void fetchHistoryList(final String constraint, final int maxResults) {
            final List<AutocompleteSuggestion> resultList =
                    AutocompleteHelper.getTopSuggestions(getHistoryDB()
                            .findAutocompleteSuggestions(constraint), maxResults);

            synchronized (historyList) {
                historyList.clear();
                historyList.addAll(resultList);
            }

            // updateSuggestionList calls notifyDataSetChanged, so it is posted to the main looper
            // here instead of running on the HandlerThread.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateSuggestionList();
                }
            });
        }
    }

    /**
     * Holds the four row views so that recycled rows skip findViewById.
     */
    private static class SuggestionViewHolder {
        TextView titleView;
        TextView instructionView;
        ImageView iconView;
        ImageView commitView;

        private SuggestionViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            instructionView = (TextView) view.findViewById(R.id.instruction);
            iconView = (ImageView) view.findViewById(R.id.suggestion_icon);
            commitView = (ImageView) view.findViewById(R.id.suggestion_commit);
        }
    }
}
