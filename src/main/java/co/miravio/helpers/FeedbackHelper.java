/*
 * Prepares the feedback screen. startActivity captures the main content view to a PNG in the cache
 * directory, then opens FeedbackActivity, adding the file path as the "screenshot" extra only if
 * saving succeeded. getScreenshotPreview decodes that extra back into a bitmap one third the size.
 * buildFeedBackString formats the message with fixed version strings and the device identifier.
 */
package co.miravio.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import co.miravio.R;
import co.miravio.activities.FeedbackActivity;
import co.miravio.utilities.ApiClient;
import java.util.Optional;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FeedbackHelper {
    private final static int compressionQuality = 100;

    /**
     * Screenshots are saved in the app's cache directory, and each screenshot overwrites the same
     * file there.
     */
    public static File screenshotFile(Activity activity) {
        return new File(activity.getCacheDir(), "zenFeedbackScreenshot.png");
    }


    /**
     * Generates a String suitable for sending as feedback
     */
    public static String buildFeedBackString(String feedbackMessage, FeedbackActivity activity) {
        return activity.getString(R.string.feedback_format_string,
                feedbackMessage,
                "0.134_733",
                "0.2.115",
                DeviceIdHelper.getDeviceId(activity));
    }

    /**
     * Get a screenshot from the file, return a scaled bitmap suitable for
     * display
     */
    public static Bitmap getScreenshotPreview(Intent intent) {
        Bitmap preview = null;

        // Returns null when the intent is null, lacks the extra, or the file cannot be decoded.
        if (intent != null && intent.hasExtra("screenshot")) {
            String path = intent.getStringExtra("screenshot");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap screenshot = BitmapFactory.decodeFile(path, options);

            if (screenshot != null) {
                // Integer thirds with filtering: a 1080x1920 capture becomes 360x640.
                preview = Bitmap.createScaledBitmap(screenshot, screenshot.getWidth() / 3, screenshot.getHeight() / 3, true);
            }
        }

        return preview;
    }


    public static boolean saveScreenshot(Activity activity) {
        boolean success = true;
        FileOutputStream out = null;

        try {
            // R.id.non_drawer_layouts must exist in the activity's layout; a null view makes
            // captureBitmap throw, and the catch below reports it and returns false.
            View view = activity.findViewById(R.id.non_drawer_layouts);
            Optional<Bitmap> screenshot = BitmapHelper.captureBitmap(view);

            if (screenshot.isPresent()) {
                File file = screenshotFile(activity);
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument does not change the output.
                screenshot.get().compress(Bitmap.CompressFormat.PNG, compressionQuality, out);
                out.flush();
                out.close();
            } else {
                success = false;
            }
        } catch (Throwable exception) {
            // Save Screenshot shouldn't throw anything
            ApiClient.count(activity, activity.getString(R.string.k_feedback_page),
                    activity.getString(R.string.k_screenshot_error),
                    exception.getClass().getName(), exception.getMessage());
            // Every Throwable, errors included, is counted with its class and message above and
            // reported as a failed save.
            success = false;
        } finally {
            // Closes the stream again on every path, and a close failure here is ignored.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) { }
        }

        return success;
    }

    public static void startActivity(Activity activity) {
       boolean screenShotPossible = saveScreenshot(activity);
       Intent feedback = new Intent(activity, FeedbackActivity.class);

        // The extra is added only after a successful save, and the key matches the one
        // getScreenshotPreview reads.
        if (screenShotPossible) {
            feedback.putExtra("screenshot", screenshotFile(activity).getPath());
        }

        activity.startActivity(feedback);
    }
}
