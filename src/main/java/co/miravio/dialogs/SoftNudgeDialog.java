/*
 * Update nudge with outcomes reported to SoftNudgeDialogListener. onShow reports the dialog
 * appearing, the Not now button reports a skip, and onCancel reports back or a touch outside.
 * Update only calls VersionHelper and tells the listener nothing. Each callback gets the
 * application context saved by setContext, so that setter must run before the dialog is shown, or
 * the listener receives null.
 */
package co.miravio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import co.miravio.R;
import co.miravio.helpers.VersionHelper;

/**
 * Suggests updating the app: "Update" opens the store, "Not now" or back skips it. The listener
 * hears when it is shown, skipped or cancelled.
 */
public class SoftNudgeDialog extends BaseZenDialogFragment {
    private Context context;
    private String message;
    private SoftNudgeDialogListener listener;

    public void setContext(Context context) {
        // Only the application context is kept, so the fragment does not hold on to an activity. A
        // null argument throws here.
        this.context = context.getApplicationContext();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(SoftNudgeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_upgrade_zen)
                .setMessage(message)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Passes the hosting activity, not the stored application context.
                        VersionHelper.update(getActivity());
                    }
                })
                .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onDialogDismissed(context);
                        }
                    }
                })
                .create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // super runs first, so the base class handles the show before the listener is told.
        super.onShow(dialog);
        if (listener != null) {
            listener.onDialogShown(context);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This fires for back or a touch outside, not for the Not now button, so a skip and a
        // cancel never both reach the listener.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDialogCancel(context);
        }
    }

    public interface SoftNudgeDialogListener {
        void onDialogShown(Context context);

        void onDialogDismissed(Context context);

        void onDialogCancel(Context context);
    }
}
