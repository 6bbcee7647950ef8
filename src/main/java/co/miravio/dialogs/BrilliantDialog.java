/*
 * Invites the user to take a survey. The positive button counts a positive click and opens the
 * survey through BrilliantHelper. The negative button only counts a negative click. Once the
 * dialog actually appears, it stores the prompt time in preferences and raises the stored prompt
 * count.
 */
package co.miravio.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import co.miravio.R;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.BrilliantHelper;
import co.miravio.utilities.PreferencesManager;

public class BrilliantDialog extends BaseZenDialogFragment {
	public static final String TAG = ExitEditOperatorDialog.class.getSimpleName();

	@Override
	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_brilliant, null);
		builder.setView(dialogView)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The counter is identified by three string resource ids naming the
						// survey, the dialog and the click kind.
						ApiClient.count(getActivity(), new int[]{
								R.string.k2_brilliant_survey,
								R.string.k3_dialog,
								R.string.k4_positive_click,
						});

						BrilliantHelper.showSurvey(getActivity());
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ApiClient.count(getActivity(), new int[]{
								R.string.k2_brilliant_survey,
								R.string.k3_dialog,
								R.string.k4_negative_click,
						});
					}
				});

		Dialog dialog = builder.create();
		// Touching outside does not close it, so the user has to choose a button or go back.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				setShown(true);
				// Stored in milliseconds at display time rather than at creation, so a dialog that
				// is built but never shown leaves the stored time unchanged.
				PreferencesManager.setLastNPSPromptedAt(getActivity(), System.currentTimeMillis());
				BrilliantHelper.incrementPromptCount(getActivity());
			}
		});
		return dialog;
	}
}
