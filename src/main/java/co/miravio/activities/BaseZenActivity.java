/*
 * Base activity that reapplies the saved full-screen setting whenever the window may have lost it:
 * on resume, on window focus change and on any system-UI visibility change. At creation it also
 * passes its intent to the notification-counter handler.
 */
package co.miravio.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import co.miravio.helpers.NotificationHelper;
import co.miravio.utilities.PreferencesManager;

public abstract class BaseZenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reapplies the setting each time the system bars change, so the bars stay hidden while
        // full screen is on.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                BaseZenActivity.this.setFullScreen();
            }
        });
        NotificationHelper.handleNotificationCounterIntent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullScreen();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        setFullScreen();
    }

    public void setFullScreen() {
        int status = PreferencesManager.getFullScreenModeSetting(this);
        // With mask 1024, only that one window flag bit changes: a stored 1024 sets it, 0 clears
        // it, and every other flag is kept.
        getWindow().setFlags(status, 1024);
    }

    public boolean isFullScreen() {
        // Reads the stored setting, not the window, and tests the same 1024 bit that setFullScreen
        // writes.
        return (PreferencesManager.getFullScreenModeSetting(this) & 1024) == 1024;
    }
}
