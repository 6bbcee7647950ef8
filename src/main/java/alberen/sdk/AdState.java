/*
 * Keeps the SDK's session fields as statics shared by all callers. initState must run first, since
 * isAudioAllowed uses the context it stores. adReason holds the last refusal of isAudioAllowed,
 * and viewedStages counts tracking stages until reset.
 */
package alberen.sdk;

import android.content.Context;
import android.media.AudioManager;

/**
 * The SDK's session state: the session number, how many tracking stages the current ad has passed,
 * and why the last availability check refused an ad (sent as the "rea" of the opportunity log).
 */
public class AdState {

	public static int sessionNumber = 0;
	public static String adReason = "";
	static int viewedStages = 0;
	/**
	 * Null until initState runs; isAudioAllowed dereferences it without a check.
	 */
	private static Context context;

	/**
	 * Picks up the context for the later checks. A new session (not an availability check) also
	 * starts the current ad afresh.
	 */
	public static void initState(Context ctx, boolean isAdCheck) {
		context = ctx;
		if (!isAdCheck) {
			reset();
		}
	}

	/**
	 * Audio ads may play only while no call is going on and no other app plays music; otherwise the
	 * reason is kept in adReason.
	 */
	public static boolean isAudioAllowed() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Any mode other than MODE_NORMAL, such as ringtone, in-call or in-communication, is
		// reported as a call.
		if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
			adReason = "InCall";
			return false;
		}
		if (audioManager.isMusicActive()) {
			adReason = "MusicPlaying";
			return false;
		}
		// A successful check clears the reason left by an earlier refusal.
		adReason = "";
		return true;
	}

	public static void onVideoViewed() {
		viewedStages++;
	}

	public static void resetState() {
		adReason = "";
	}

	public static void resetCounters() {
		viewedStages = 0;
	}

	/**
	 * Clears both the refusal reason and the stage count.
	 */
	public static void reset() {
		resetState();
		resetCounters();
	}

	/** Restarts the shared progress timer, so the next ad does not inherit the last one's time. */
	public static void cancelTimers() {
		ProgressTimerTask.getInstance().reset();
	}
}
