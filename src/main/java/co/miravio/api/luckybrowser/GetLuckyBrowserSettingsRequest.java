/*
 * Fetches the lucky browser settings from a signed API endpoint without adding post arguments of
 * its own. getResponse wraps the stored response, and parseExtra reads the "settings" map from the
 * response data into four fields, using a fallback for each missing key. When the map is absent,
 * the response is marked unsuccessful instead.
 */
package co.miravio.api.luckybrowser;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.Map;

import okhttp3.Response;

public class GetLuckyBrowserSettingsRequest extends SignedJanaApiRequest {

    private static final String SETTINGS = "settings";
    private static final String POINTS_PER_TOPUP = "points_per_topup";
    private static final String BASE_WIN_PROBABILITY = "base_win_probability";
    private static final String WIN_DECAY_RATE = "win_decay_rate";
    private static final String MAX_POINTS_PER_DAY = "max_points_per_day";

    @Override
    protected String endpoint() {
        return "v1/lucky_browser_fetch_settings";
    }

    @Override
    public GetLuckyBrowserSettingsResponse getResponse() {
        return new GetLuckyBrowserSettingsResponse(response);
    }

    public static class GetLuckyBrowserSettingsResponse extends JanaApiResponse {

        private int pointsPerTopup;
        private int baseWinProbability;
        private double winDecayRate;
        private int maxPointsPerDay;

        public GetLuckyBrowserSettingsResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();
            Map<String, Object> settingsObj = getResponseDataItem(Map.class, SETTINGS);
            // On this path no field is assigned, so every getter returns zero rather than the
            // fallbacks below.
            if (settingsObj == null) {
                setSuccessful(false);
            } else {
                // A missing points_per_topup yields -1, which lets callers tell it apart from a
                // real count.
                pointsPerTopup = MapUtils.getValueOrDefault(settingsObj, Number.class, POINTS_PER_TOPUP, -1).intValue();
                baseWinProbability = MapUtils.getValueOrDefault(settingsObj, Number.class, BASE_WIN_PROBABILITY, 20).intValue();
                // The numeric value is read as any Number, so an integer such as 1 becomes 1.0.
                winDecayRate = MapUtils.getValueOrDefault(settingsObj, Number.class, WIN_DECAY_RATE, 0.75).doubleValue();
                maxPointsPerDay = MapUtils.getValueOrDefault(settingsObj, Number.class, MAX_POINTS_PER_DAY, 10).intValue();
            }
        }

        public int getPointsPerTopup() {
            return pointsPerTopup;
        }

        public int getBaseWinProbability() {
            return baseWinProbability;
        }

        /**
         * Narrows the stored double to float, so 0.75 stays exact but values with more precision
         * than float holds are rounded.
         */
        public float getWinDecayRate() {
            return (float) winDecayRate;
        }

        public int getMaxPointsPerDay() {
            return maxPointsPerDay;
        }
    }
}
