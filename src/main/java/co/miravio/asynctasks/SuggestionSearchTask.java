/*
 * Runs one suggestion lookup off the main thread. doInBackground builds the url from the query,
 * streams an HTTP 200 response into a cache file, then reads the file back and keeps the leading
 * entries of the second JSON element. onPostExecute hands the list to the callback when one was
 * given. Download and parse failures are caught and only shorten the result, so the callback sees
 * an empty or partial list instead of an error.
 */
package co.miravio.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import app.logging.Logger;

import co.miravio.R;
import co.miravio.models.AutocompleteSuggestion;
import co.miravio.utilities.DiskIOHelper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches search suggestions for a query (OpenSearch suggestion format: [query, [suggestions]])
 * into a file in the cache directory, parses them and hands them to the receiver on the main
 * thread. The receiver always gets a list, empty when the fetch fails.
 */
public class SuggestionSearchTask extends AsyncTask<Void, Void, List<AutocompleteSuggestion>> {

    private static final String TAG = SuggestionSearchTask.class.getSimpleName();
    /**
     * Every instance uses this one file, and each download overwrites it.
     */
    private static final String QUERY_FILE_NAME = "search_suggestions.json";
    /**
     * No more than five suggestions are kept, however many the server returns.
     */
    private static final int MAX_SUGGESTIONS = 5;
    /**
     * Applied to both connecting and reading, so a stalled server fails the lookup after about 5 s
     * in either phase.
     */
    private static final int TIMEOUT_MS = 5000;

    public interface SuggestionsResultReceiver {
        void resultReceived(List<AutocompleteSuggestion> resultList);
    }

    /**
     * Protected, like getSuggestionUrl and addSuggestionsFromQueryResult, so a subclass can change
     * the source or the parsing.
     */
    protected final String query;
    private final SuggestionsResultReceiver callback;
    private final Context appContext;

    /**
     * @param query      The query for which the suggestions will be fetched.
     * @param callback   Receives the suggestions.
     * @param appContext The application context, for the query file and the suggestion url.
     */
    public SuggestionSearchTask(String query, SuggestionsResultReceiver callback, Context appContext) {
        this.query = query;
        this.callback = callback;
        this.appContext = appContext;
    }

    protected String getSuggestionUrl() {
        try {
            // The query is URL-encoded and appended to the configured base, so the base must end
            // where the query value begins. Example: "a b" is sent as "a+b".
            return appContext.getString(R.string.search_suggestion_url) + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this unencoded fallback is not expected to run.
            return appContext.getString(R.string.search_suggestion_url) + query;
        }
    }

    @Override
    protected List<AutocompleteSuggestion> doInBackground(Void... params) {
        List<AutocompleteSuggestion> suggestions = new ArrayList<>();
        File queryFile = new File(appContext.getCacheDir(), QUERY_FILE_NAME);
        // Parsing runs only after a complete download; a failed download leaves the list empty.
        if (downloadTo(getSuggestionUrl(), queryFile)) {
            suggestions = addSuggestionsFromQueryResult(suggestions, queryFile);
        }
        return suggestions;
    }

    @Override
    protected void onPostExecute(List<AutocompleteSuggestion> suggestions) {
        // A null callback is allowed, and the result is then dropped.
        if (callback != null) {
            callback.resultReceived(suggestions);
        }
    }

    private static boolean downloadTo(String url, File file) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // A malformed url throws MalformedURLException, an IOException, which the catch below
            // handles.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 fails before the file is opened, so the file keeps
            // whatever it held.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            // FileOutputStream truncates the file, so each download replaces the previous one.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well. For example, a non-http url whose connection is
            // not an HttpURLConnection ends here as a failed fetch instead of an uncaught
            // exception.
            Logger.debug(TAG, "Suggestion fetch failed: " + e.getMessage());
            return false;
        } finally {
            // Streams are closed and the connection released on every exit, including the early
            // return on a non-200 status.
            DiskIOHelper.close(in);
            DiskIOHelper.close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Adds up to MAX_SUGGESTIONS search suggestions read from the UTF-8 response in the file.
     */
    protected List<AutocompleteSuggestion> addSuggestionsFromQueryResult(List<AutocompleteSuggestion> suggestions, File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // The body is decoded as UTF-8 regardless of any charset the server declared.
            JSONArray response = new JSONArray(bytes.toString("UTF-8"));
            // Element 0 echoes the query; only element 1 holds suggestions. Example:
            // ["cat",["cats","cat toys"]] adds "cats" and "cat toys".
            if (response.length() > 1) {
                JSONArray texts = response.getJSONArray(1);
                // The list is filled in place, so an exception part-way keeps the suggestions
                // already added.
                for (int i = 0; i < texts.length() && i < MAX_SUGGESTIONS; i++) {
                    String suggestion = texts.getString(i);
                    suggestions.add(new AutocompleteSuggestion(suggestion, suggestion,
                            AutocompleteSuggestion.SuggestionType.SUGGESTION_TYPE_SEARCH));
                }
            }
        } catch (Exception e) {
            // An unreadable or malformed response yields no suggestions.
        } finally {
            DiskIOHelper.close(inputStream);
        }
        return suggestions;
    }
}
