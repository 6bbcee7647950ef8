/*
 * Alert dialog telling the user about the minimum top-up talktime credit. Its single button
 * dismisses the dialog and passes the host activity to the listener. Touching outside does not
 * close it. The public showing flag is set as soon as show is called and cleared on dismiss, so a
 * second show is ignored even before the base shown flag is raised by the dialog's show listener.
 */
package co.miravio.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.helpers.LocaleHelper;
import co.miravio.managers.BalanceManager;
import co.miravio.utilities.ApiClient;

public class CreditNotificationDialog extends BaseZenDialogFragment {

    public static final String TAG = CreditNotificationDialog.class.getSimpleName();

    private CreditNotificationDialogDismissed listener;
    /**
     * Captured in onCreateDialog and used afterwards for the title text and the listener callback.
     */
    private Activity activity;

    /**
     * Tracks show calls, separate from the base shown flag, which only becomes true once the
     * dialog is on screen.
     */
    public boolean showing = false;

    public void setCreditNotificationDialogDismissedListener(CreditNotificationDialogDismissed listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        activity = getActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_recharge_notification, null);

        TextView text = (TextView) layout.findViewById(R.id.recharge_dialog_text);
        TextView note = (TextView) layout.findViewById(R.id.recharge_dialog_note);
        Button button = (Button) layout.findViewById(R.id.continue_button);

        text.setText(getTitleText());
        button.setText(R.string.keep_browsing);
        note.setVisibility(View.VISIBLE);

        alertDialogBuilder.setView(layout);

        final Dialog rechargeDialog = alertDialogBuilder.create();
        // Only an outside touch is blocked; the back key can still cancel.
        rechargeDialog.setCanceledOnTouchOutside(false);
        rechargeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // This listener replaces the base one, so it must set the shown flag itself; it
                // also counts the view.
                setShown(true);
                ApiClient.count(getActivity(), R.string.k2_recharge_notification_dialog, R.string.k3_view);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDialog.dismiss();
                if (listener != null) {
                    listener.onDismiss(activity);
                }
            }
        });

        return rechargeDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Blocks a second call made before the first dialog appears, while isShown is still false.
        if(!showing) {
            super.show(manager, tag);
            showing = true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reset before the base dismissal so a new show call is accepted afterwards.
        showing = false;
        super.onDismiss(dialog);
    }

    private String getTitleText() {
        // Reads the activity field, so it is only valid once onCreateDialog has assigned it.
        return getString(R.string.credit_dialog_text, LocaleHelper.formatCurrency(BalanceManager.getMinTopupTalktime(activity), activity));
    }

    public interface CreditNotificationDialogDismissed {
        void onDismiss(Context context);
    }
}
