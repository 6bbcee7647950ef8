/*
 * Decides whether to block the user by reading, line by line, the file whose path is held in
 * procSelfMaps. Lines that contain the dataApp marker and any entry of BLACKLISTED_STRINGS make
 * the check positive. shouldBlockUser caches the verdict and its time in PreferencesManager, and
 * rescans through isRunningUnderEmulation only when the cache is stale, dated in the future, or
 * already positive. During a scan, each marker line that has no whitelisted string is reported
 * through ApiClient.count.
 */
package co.miravio.utilities;

import app.logging.Logger;

import android.content.Context;

import co.miravio.R;

import com.ralvonix.apiclient.util.Clock;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

public class WasteUtil {

    private static final long FRAUD_CHECK_INTERVAL = 7200000; /* 2 hours */
    private static final String TAG = WasteUtil.class.getSimpleName();

    /**
     * A line holding one of these is not reported, but is still checked against the blacklist.
     */
    private static final Set<String> whitelistedStrings = new HashSet<>();

    static {
        whitelistedStrings.add("co.miravio");
        whitelistedStrings.add("com.google");
    }

    /**
     * Matching uses substring contains, so an entry also matches any longer name that includes it.
     */
    private static final Set<String> BLACKLISTED_STRINGS = new HashSet<>();

    static {
        BLACKLISTED_STRINGS.add("com.lbe.parallel");
        BLACKLISTED_STRINGS.add("com.excelliance.multiaccount");
        BLACKLISTED_STRINGS.add("com.cmcm.multiaccount");
        BLACKLISTED_STRINGS.add("com.billowyapps.multiaccount");
        BLACKLISTED_STRINGS.add("fahrbot.apps.switchme");
        BLACKLISTED_STRINGS.add("com.jdoe.imeichanger");
        BLACKLISTED_STRINGS.add("com.phoneinfo.changerpro");
        BLACKLISTED_STRINGS.add("com.device.emulator");
        BLACKLISTED_STRINGS.add("com.phoneinfo.changer");
        BLACKLISTED_STRINGS.add("biz.asmith.xprivacy");
        BLACKLISTED_STRINGS.add("com.jdoe.imeichangerpro");
        BLACKLISTED_STRINGS.add("com.unique.mobilefaker");
        BLACKLISTED_STRINGS.add("com.lbe.parallel.intl");
        BLACKLISTED_STRINGS.add("com.devicefaker.free");
        BLACKLISTED_STRINGS.add("com.pro.imeichanger");
        BLACKLISTED_STRINGS.add("com.magic.imeichanger");
    }

    /**
     * Both arrays are turned into strings with UTF-8 only where they are used.
     */
    private static final byte[] dataApp =
            new byte[] {47, 100, 97, 116, 97, 47, 97, 112, 112, 47};
    private static final byte[] procSelfMaps =
            new byte[] {47, 112, 114, 111, 99, 47, 115, 101, 108, 102, 47, 109, 97, 112, 115};

    public static Set<String> getBlacklistedStrings() {
        // Callers get a copy, so changes they make do not reach the set used in scans.
        return new HashSet<>(BLACKLISTED_STRINGS);
    }


    /**
     * All file access goes through this method and readLine, which are protected and can be
     * overridden.
     */
    protected static RandomAccessFile getReader() throws FileNotFoundException {
        return new RandomAccessFile(new String(procSelfMaps, Charset.forName("utf-8")), "r");
    }

    protected static String readLine(RandomAccessFile reader) throws IOException{
        return reader.readLine();
    }

    
    /**
     * Returns true at the first marker line that also holds a blacklisted string, and false when
     * no line does or when reading fails.
     */
    public static boolean isRunningUnderEmulation(Context context) {
        try {
            RandomAccessFile reader = getReader();

            String line = readLine(reader);
            String dataAppString = new String(dataApp, Charset.forName("utf-8"));
            while (line != null) {
                if (line.contains(dataAppString)) {
                    // Reporting comes before the blacklist check, so a blacklisted line outside
                    // the whitelist is counted and then causes the true result.
                    if (!stringContainsAny(line, whitelistedStrings)) {
                        String packageName = null;
                        // The reported package text is everything after the first marker; it stays
                        // null when the marker ends the line.
                        int start = line.indexOf(dataAppString) + dataAppString.length();
                        if (start < line.length()) {
                            packageName = line.substring(start);
                        }
                        ApiClient.count(context, new String[] {
                                context.getString(R.string.k2_waste_blocking),
                                context.getString(R.string.k3_app_emulation),
                                packageName
                        });
                    }
                    if (stringContainsAny(line, BLACKLISTED_STRINGS)) {
                        return true;
                    }
                }
                line = readLine(reader);
            }

            reader.close();
        } catch (IOException e) {
            Logger.d(TAG, e.getMessage(), e);
        }

        return false;
    }
    
    /**
     * True when any set element is a substring of str; an empty set gives false.
     */
    protected static boolean stringContainsAny(String str, Set<String> set) {
        for (String containedString : set) {
            if (str.contains(containedString)) return true;
        }
        return false;
    }

    public static boolean shouldBlockUser(Context context) {
        boolean isUserFraudulent = PreferencesManager.getUserIsFraudulent(context);
        long lastCheck = PreferencesManager.getUserIsFraudulentLastCheck(context);
        long currentTime = Clock.getInstance().getMillis();
        // Rescans when the stored verdict is positive, when lastCheck is ahead of the clock, or
        // when more than the interval has passed: lastCheck 1,000,000 and now 8,300,000 give
        // 7,300,000 > 7,200,000, so a rescan runs.
        if (isUserFraudulent || lastCheck > currentTime || currentTime - lastCheck > FRAUD_CHECK_INTERVAL) {
            isUserFraudulent = isRunningUnderEmulation(context);
            PreferencesManager.setUserIsFraudulent(context, isUserFraudulent);
            // Storing the time with a false verdict lets calls within the next two hours return
            // false without scanning.
            PreferencesManager.setUserIsFraudulentLastCheck(context, currentTime);
        }
        return isUserFraudulent;
    }
}
