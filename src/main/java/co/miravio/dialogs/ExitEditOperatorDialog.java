/*
 * Asks the user to confirm leaving operator editing. The cancel button just closes the dialog, and
 * the continue button tells the host activity to go on.
 */
package co.miravio.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import co.miravio.R;
import co.miravio.activities.SelectNewOperatorActivity;

public class ExitEditOperatorDialog extends BaseZenDialogFragment {
	public static final String TAG = ExitEditOperatorDialog.class.getSimpleName();

	@Override
	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_exit_edit_operator, null);

		builder.setView(dialogView)
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(R.string.continue_anyway, new DialogInterface.OnClickListener() {
					// Casts the host activity, so this dialog may only be shown from
					// SelectNewOperatorActivity; any other host throws ClassCastException here.
					public void onClick(DialogInterface dialog, int id) {
						((SelectNewOperatorActivity)getActivity()).handleDialogContinue();
					}
				});

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// The fragment itself is passed as the show listener, so the base class must implement
		// OnShowListener.
		dialog.setOnShowListener(this);
		return dialog;
	}
}
