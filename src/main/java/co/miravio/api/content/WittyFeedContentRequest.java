/*
 * Fetches a list of stories from a content feed URL held in an Android string resource and passes
 * the parsed result to caller-supplied callbacks. doRequest adds the item limit, the language and
 * a fixed utm_term to that URL. It then sends the GET asynchronously through a lazily created
 * OkHttpClient. Transport errors and non-2xx statuses go to the failure callback. Successful
 * responses are wrapped in WittyFeedContentResponse, whose parseExtra reads the body once and
 * turns the "latest" array into WittyFeedContentItem objects through extractFromJson.
 */
package co.miravio.api.content;

import app.logging.Logger;

import android.content.Context;

import co.miravio.R;
import co.miravio.models.content.WittyFeedContentItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WittyFeedContentRequest {

    private static final String TAG = WittyFeedContentRequest.class.getSimpleName();

    private static final String PARAM_LATEST_LIMIT = "latest_limit";
    private static final String PARAM_LANGUAGE = "lang";
    private static final String PARAM_UTM_TERM = "utm_term";
    private static final String UTM_ZEN = "zen";

    private final String url;
    /**
     * Created on the first doRequest and reused by later calls on the same instance, so those
     * calls share its connection pool.
     */
    private OkHttpClient client;
    /**
     * Either callback may be null; the matching outcome is then dropped without notice.
     */
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;

    public WittyFeedContentRequest(Context context, SuccessCallback successCallback, FailureCallback failureCallback) {
        super();
        this.url = context.getString(R.string.content_feed_url);
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    /**
     * Maps the enum to the text the feed expects in lang; the default branch also yields english
     * for any constant added later without its own case.
     */
    private String getParamLanguage(WittyFeedSupportedLanguage selectedLanguage) {

        switch (selectedLanguage) {
            case ENGLISH:
                return "english";
            case HINDI:
                return "hindi";
            case SPANISH:
                return "spanish";
            default:
                return "english";

        }

    }

    /**
     * Example: count 10 with HINDI gives the base URL plus latest_limit=10, lang=hindi and
     * utm_term=zen. setQueryParameter replaces any value of the same name already in the resource
     * URL, so these values take precedence. The method returns at once, and the result arrives
     * later through one of the callbacks.
     */
    public void doRequest(final int count, WittyFeedSupportedLanguage selectedLanguage) {

        HttpUrl.Builder httpBuilder = HttpUrl.parse(this.url).newBuilder();
        httpBuilder.setQueryParameter(PARAM_LATEST_LIMIT, Integer.toString(count));
        httpBuilder.setQueryParameter(PARAM_LANGUAGE, getParamLanguage(selectedLanguage));
        httpBuilder.setQueryParameter(PARAM_UTM_TERM, UTM_ZEN);
        String url = httpBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        if (client == null) {
            client = new OkHttpClient();
        }

        // enqueue runs both callbacks on an OkHttp worker thread, not the Android main thread, so
        // callers must switch threads before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (failureCallback != null) {
                    // -1 is passed as the code because a transport failure has no HTTP status.
                    failureCallback.onFailure(e, -1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // isSuccessful is true only for 2xx codes; for anything else the HTTP reason
                // phrase becomes the exception message and the real status code is reported.
                if (!response.isSuccessful()) {

                    if (failureCallback != null) {
                        failureCallback.onFailure(new Exception(response.message()), response.code());
                    }

                } else {

                    if (successCallback != null) {
                        // The body is read and parsed here, still on the worker thread, and only
                        // when a success callback exists.
                        WittyFeedContentResponse successResponse = getSuccessResponse(response);
                        successCallback.onSuccess(successResponse);
                    }
                }
            }
        });

    }

    private WittyFeedContentResponse getSuccessResponse(Response response) {

        // successful is always true at this point, because getSuccessResponse is reached only from
        // the 2xx branch.
        WittyFeedContentResponse successResponse = new WittyFeedContentResponse(response, true);
        successResponse.parseExtra();

        return successResponse;
    }

    public interface SuccessCallback {
        void onSuccess(WittyFeedContentResponse successResponse);
    }

    public interface FailureCallback {
        void onFailure(Exception e, int responseCode);
    }

    public enum WittyFeedSupportedLanguage {
        ENGLISH,
        HINDI,
        SPANISH
    }

    public static class WittyFeedContentResponse {

        private Response response;
        private boolean successful;

        private List<WittyFeedContentItem> contentItems;
        private String rawJson;

        WittyFeedContentResponse(Response response, boolean successful) {
            this.response = response;
            this.successful = successful;
        }

        /**
         * The body can be read only once, so this must run a single time. An IOException while
         * reading leaves contentItems as an empty list and rawJson null instead of failing.
         */
        protected void parseExtra() {

            if (isSuccessful()) {

                this.contentItems = new ArrayList<>();

                try {
                    rawJson = response.body().string();
                    this.contentItems = extractFromJson(rawJson);
                } catch (IOException e) {
                    Logger.log(TAG, "IOException: " + e.getMessage());
                }

            }
        }

        private static final String LATEST_LIST = "latest";
        private static final String STORY_TITLE = "story_title";
        private static final String STORY_URL = "story_url";
        private static final String STORY_IMAGE = "default_cover_image";
        private static final String STORY_ID = "story_id";
        private static final String STORY_DESC = "short_desc";
        private static final String STORY_CATEGORY = "cat_name";

        /**
         * Malformed JSON or a missing "latest" array is logged and yields an empty list; an error
         * part-way through keeps the stories collected before it. Example: a latest array of three
         * stories where the second lacks cat_name returns two items, the first and the third, in
         * feed order.
         */
        public static List<WittyFeedContentItem> extractFromJson(String rawJson) {

            List<WittyFeedContentItem> items = new ArrayList<>();

            try {

                JSONObject root = new JSONObject(rawJson);
                JSONArray latestArray = root.getJSONArray(LATEST_LIST);

                for (int k = 0; k < latestArray.length(); k++) {

                    JSONObject jsonObject = latestArray.getJSONObject(k);

                    // Stories missing any required field are skipped; the description is optional
                    if (jsonObject.has(STORY_TITLE) &&
                            jsonObject.has(STORY_URL) &&
                            jsonObject.has(STORY_IMAGE) &&
                            jsonObject.has(STORY_ID) &&
                            jsonObject.has(STORY_CATEGORY)) {

                        // Title, category and description are trimmed; url, image and id are
                        // passed through as received.
                        String storyTitle = jsonObject.getString(STORY_TITLE).trim();
                        String storyUrl = jsonObject.getString(STORY_URL);
                        String storyImage = jsonObject.getString(STORY_IMAGE);
                        String storyId = jsonObject.getString(STORY_ID);
                        String storyCategory = jsonObject.getString(STORY_CATEGORY).trim();

                        // An empty string, not null, marks a missing description.
                        String storyDesc = "";

                        if (jsonObject.has(STORY_DESC)) {
                            storyDesc = jsonObject.getString(STORY_DESC).trim();
                        }

                        items.add(new WittyFeedContentItem(
                                storyTitle,
                                storyUrl,
                                storyImage,
                                storyId,
                                storyDesc,
                                storyCategory));

                    }

                }

            } catch (JSONException e) {
                Logger.log(TAG, "JSONException: " + e.getMessage());
            }

            return items;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public List<WittyFeedContentItem> getContentItems() {
            return contentItems;
        }

        public String getRawJson() {
            return rawJson;
        }
    }

}
