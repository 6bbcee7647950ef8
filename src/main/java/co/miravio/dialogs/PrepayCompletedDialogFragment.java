/*
 * Tells the user a prepay has completed, choosing the message by whether a recurring prepay is
 * active, and counts a tap on OK through ApiClient.count. Touching outside the dialog does not
 * close it.
 */
package co.miravio.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.helpers.PrepayHelper;
import co.miravio.utilities.ApiClient;

public class PrepayCompletedDialogFragment extends DialogFragment {
    /**
     * The tag is taken from PrepayTopupDialogFragment's class name, so getDialogTag returns the
     * same string for both fragments.
     */
    private static final String TAG = PrepayTopupDialogFragment.class.getSimpleName();

    public String getDialogTag() {
        return TAG;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_prepay_completed, null);
        builder.setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The two string resource IDs name this dialog and the accept action for the count
                // call; tapping OK also closes the dialog.
                ApiClient.count(getContext(), new int[]{R.string.k2_prepay_completed_dialog, R.string.k3_accept});
            }
        });

        TextView msg = (TextView) view.findViewById(R.id.prepay_completed_message);
        // The message is set as a hint, which the text view shows only while it holds no text of
        // its own.
        if (PrepayHelper.isRecurringPrepayActive(getActivity())) {
            msg.setHint(R.string.dialog_prepay_recurring_completed);
        } else {
            msg.setHint(R.string.dialog_prepay_initial_completed);
        }

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
