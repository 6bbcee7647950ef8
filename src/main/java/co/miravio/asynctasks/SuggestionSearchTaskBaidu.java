package co.miravio.asynctasks;

import android.content.Context;

import co.miravio.R;
import co.miravio.models.AutocompleteSuggestion;
import co.miravio.utilities.DiskIOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONArray;

/**
 * Fetches search suggestions from Baidu's opensearch endpoint and parses the saved response file.
 */
public class SuggestionSearchTaskBaidu extends SuggestionSearchTask {

    private final String suggestionUrlPrefix;

    /**
     *  @param query      The query for which the suggestions will be fetched.
     * @param callback   The {@link SuggestionsResultReceiver} to receive results when
     *                   fetched.
     * @param appContext The application context required to retrieve the query file
     */
    public SuggestionSearchTaskBaidu(String query,
                                 SuggestionsResultReceiver callback,
                                 Context appContext) {
        super(query, callback, appContext);
        suggestionUrlPrefix = appContext.getString(R.string.search_suggestion_url_baidu);
    }

    @Override
    protected List<AutocompleteSuggestion> addSuggestionsFromQueryResult(List<AutocompleteSuggestion> query, File file) {

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            FileChannel fileChannel = inputStream.getChannel();
            // Maps the whole file read-only and decodes it with the platform default charset, so
            // non-UTF-8 defaults may garble the UTF-8 response.
            MappedByteBuffer mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY,
                    0, fileChannel.size());
            String responseString = Charset.defaultCharset().decode(mappedByteBuffer).toString();
            JSONArray responseJsonArray = new JSONArray(responseString);

            // the second element of the response holds the suggestion strings
            if (responseJsonArray.length() > 0) {
                JSONArray suggestions = responseJsonArray.getJSONArray(1);
                // Adds at most 5 suggestions, with each string used as both text and value.
                for (int i = 0; i < suggestions.length() && i < 5; i++) {
                    String suggestion = suggestions.getString(i);
                    query.add(new AutocompleteSuggestion(suggestion, suggestion,
                            AutocompleteSuggestion.SuggestionType.SUGGESTION_TYPE_SEARCH));
                }
            }
        } catch (Exception e) {
            // An unreadable or malformed response yields no suggestions.
        }

        // Runs after the try, so the stream is closed on both success and failure.
        DiskIOHelper.close(inputStream);
        return query;
    }

    @Override
    protected String getSuggestionUrl() {
        // The query is appended without URL encoding.
        return suggestionUrlPrefix + query;
    }
}
