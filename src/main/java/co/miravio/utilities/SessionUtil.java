/*
 * Ties analytics events to a session id kept in preferences. A session lasts until 30 minutes pass
 * with no call. getSessionId starts a new session and counts its start when needed. The
 * screen-view and screen-exit recorders each call getSessionId, so every recorded event also
 * pushes the expiry forward.
 */
package co.miravio.utilities;

import android.content.Context;
import android.text.TextUtils;

import co.miravio.R;

import com.ralvonix.apiclient.util.Clock;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SessionUtil {
    /**
     * 30 minutes: 1000 * 60 * 30 = 1,800,000 ms.
     */
    private static final long SESSION_GAP_TIME_MS = 1000L * 60 * 30;
    private static final Set<String> excludedScreens = new HashSet<>();

    public static String getSessionId(Context context){
        Long sessionExpireTime = PreferencesManager.getSessionExpireTime(context);
        String sessionId = PreferencesManager.getCurrentSessionId(context);
        Long now = Clock.getInstance().getMillis();

        // First use reads "" and 0, so a session starts. The test is strict: a call exactly at the
        // expiry time keeps the old session.
        if (TextUtils.isEmpty(sessionId) || now > sessionExpireTime) {
            // Removing the hyphens from the UUID leaves 32 hex characters.
            sessionId = UUID.randomUUID().toString().replaceAll("-", "");
            PreferencesManager.setCurrentSessionId(context, sessionId);
            fireStartSessionEvent(context, sessionId, now);
        }

        // Runs on every call, so a session expiring at 10:00 that is used at 9:50 now expires at
        // 10:20.
        PreferencesManager.setSessionExpireTime(context, now + SESSION_GAP_TIME_MS);
        return sessionId;
    }

    private static void fireStartSessionEvent(Context context, String sessionId, Long now){
        ApiClient.count(context, context.getString(R.string.k2_session_start),
                sessionId, now.toString());
    }

    public static void recordScreenExit(Context context, String screenName) {
        // Null or empty names are skipped here; recordScreenView checks only the exclusion set.
        if(!TextUtils.isEmpty(screenName)){
            String sessionId = SessionUtil.getSessionId(context);
            Long clock = Clock.getInstance().getMillis();
            ApiClient.count(context, context.getString(R.string.k2_screen_exit),
                    screenName, clock.toString(), sessionId);
        }
    }

    public static void recordScreenView(Context context, String screenName) {
        if(!SessionUtil.excludedScreens.contains(screenName)){
            String sessionId = SessionUtil.getSessionId(context);
            Long clock = Clock.getInstance().getMillis();
            ApiClient.count(context, context.getString(R.string.k2_screen_view),
                    screenName, clock.toString(), sessionId);
        }
    }
}
