/*
 * Asks the user to confirm clearing all history; OK passes the confirmation to the hosting
 * HistoryActivity, and Cancel only closes the dialog.
 */
package co.miravio.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import co.miravio.R;
import co.miravio.activities.HistoryActivity;

/**
 * Show a pop up asking if you want to delete all history
 *
 */
public class DeleteAllHistoryPrompt extends BaseZenDialogFragment {
	public static final String TAG = DeleteAllHistoryPrompt.class.getSimpleName();

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(R.layout.dialog_clear_all_history, null);

		// The OK handler casts the host, so it must be a HistoryActivity or the cast throws
		// ClassCastException.
		dialogBuilder.setView(view)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					((HistoryActivity) getActivity()).onClearHistoryDialogOKPressed();
				}
			})
			.setNegativeButton(R.string.cancel, null);

		Dialog dialog = dialogBuilder.create();
		// Only an outside touch is blocked; the back key still cancels.
		dialog.setCanceledOnTouchOutside(false);
		// The dialog comes from its own builder rather than super, so the base listener is set
		// here to keep the shown flag working.
		dialog.setOnShowListener(this);
		return dialog;

	}
}
