/*
 * Every ZenDialog goes through here. showDialog checks a static tag-to-dialog map, records the new
 * dialog and then shows it, and clearDialog drops the record once that dialog goes away. The map
 * is shared by all activities and guarded by its own lock. The dialog itself is shown outside the
 * lock. Entries hold the activity weakly, so a recorded dialog does not keep a destroyed activity
 * alive.
 */
package co.miravio.dialogs;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the app's dialogs, at most one per dialog tag on an activity: while a dialog of a kind is
 * on screen, another of the same kind is not shown over it. A dialog clears its tag when it is
 * dismissed; a tag held for an activity that is gone or finishing no longer counts.
 */
public class DialogManager {
    private static final Map<String, ActiveDialog> activeDialogs = new HashMap<>();

    public static void showDialog(Activity activity, ZenDialog dialog) {
        if (activity == null || activity.isFinishing() || dialog == null) {
            return;
        }
        String tag = dialog.getDialogTag();
        synchronized (activeDialogs) {
            ActiveDialog active = activeDialogs.get(tag);
            // A same-tag entry blocks the new dialog only if it belongs to this very activity and
            // that activity is still running. Otherwise the new dialog overwrites it.
            if (active != null && active.isOn(activity)) {
                return;
            }
            activeDialogs.put(tag, new ActiveDialog(activity, dialog));
        }
        try {
            dialog.showDialog(activity, tag);
        } catch (IllegalStateException e) {
            // The activity already saved its state, so the dialog can't be shown now.
            clearDialog(dialog);
        }
    }

    public static void clearDialog(ZenDialog dialog) {
        synchronized (activeDialogs) {
            ActiveDialog active = activeDialogs.get(dialog.getDialogTag());
            // Only the instance that owns the entry removes it. A late clear from an older dialog
            // of the same tag therefore cannot free the slot of a newer one.
            if (active != null && active.dialog == dialog) {
                activeDialogs.remove(dialog.getDialogTag());
            }
        }
    }

    private static class ActiveDialog {
        private final WeakReference<Activity> activity;
        private final ZenDialog dialog;

        ActiveDialog(Activity activity, ZenDialog dialog) {
            this.activity = new WeakReference<>(activity);
            this.dialog = dialog;
        }

        boolean isOn(Activity other) {
            Activity owner = activity.get();
            // If the activity was garbage collected, owner is null and never equals the non-null
            // activity passed in, so the stale entry is ignored.
            return owner == other && !owner.isFinishing();
        }
    }
}
