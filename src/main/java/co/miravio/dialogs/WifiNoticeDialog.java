/*
 * Shows a notice explaining Wi-Fi with a single OK button and records in preferences that the
 * notice has been shown. The flag is written from the show callback, so it is set only once the
 * dialog actually appears.
 */
package co.miravio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import co.miravio.R;
import co.miravio.utilities.PreferencesManager;

public class WifiNoticeDialog extends DialogFragment {
    public static final String TAG = WifiNoticeDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            builder.setView(inflater.inflate(R.layout.dialog_wifi_explanation, null))
                    // Add action buttons
                    .setPositiveButton(R.string.ok, null);

            final Dialog dialog = builder.create();
            // Touching outside does not close the notice, so the user has to press OK or use the
            // back key.
            dialog.setCanceledOnTouchOutside(false);

            // The shown flag is written when the window appears, not when the dialog is built.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dlg) {
                    PreferencesManager.setWifiNoticeShown(getActivity(), true);
                }
            });

            return dialog;
    }
}
