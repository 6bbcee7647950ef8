/*
 * Starts the app in Robolectric the way the launcher would and follows the chain of activities it
 * starts, saving a PNG of each one that stays open. start brings up the local backend on the port
 * from R.integer.miravio_api_port. It then loops: set up the activity named by the current intent,
 * drain the main looper with settle, draw it with draw unless it is finishing, and take the next
 * started intent from the application shadow. The loop ends when nothing more is started or the
 * screen limit is reached, and the backend is stopped in the finally block.
 */
package co.miravio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.StandInBackend;

/**
 * The start, as the launcher does it: the stand-in backend on the port the app's settings name
 * (miravio_api_port), the manifest's Application, then the launcher activity, then each activity
 * it starts in turn. Each screen that shows is written to target/screens/NN-Name.png.
 * Run: mvn -B test -Dtest=StartApp   (-Dstart.screens=N to stop after N)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = app.getResources().getInteger(R.integer.miravio_api_port);
        StandInBackend backend = StandInBackend.start(port);
        try {
            File screens = new File("target/screens");
            screens.mkdirs();
            System.out.println("Application: " + app.getClass().getName());
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            int shown = 0;
            // Defaults to 12. Only drawn screens are counted, so an activity that finishes itself
            // at once uses up no slot and gets no file number.
            int limit = Integer.getInteger("start.screens", 12);
            while (next != null && shown < limit) {
                Class<? extends Activity> screen =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Starting " + screen.getName());
                // setup drives the activity through create, start, resume and visible before it is
                // drawn.
                Activity activity = Robolectric.buildActivity(screen, next).setup().get();
                settle();
                if (!activity.isFinishing()) {
                    // %02d gives two-digit numbers, such as 01-SplashActivity.png, so the files
                    // sort in start order.
                    File png = new File(screens, String.format("%02d-%s.png", ++shown, screen.getSimpleName()));
                    draw(activity, png);
                    System.out.println("Screen: " + png.getPath());
                }
                // Removes and returns the oldest started intent, or null when none is queued,
                // which ends the loop.
                next = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            backend.stop();
        }
    }

    /** Lets the main looper run what the app's background work posts to it. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idling with 100 ms sleeps give work on other threads about 3 s to post
        // back. The last idle runs whatever arrived during the final sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void draw(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so each side is at least 1 px, for example when the
        // decor view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
