/*
 * Asks the user to recharge, with text worded for a data plan or a talktime plan depending on
 * DataManager. A bonus line appears only in Brazil, and only when the operator has bonus text.
 * show is guarded by the showing flag so repeated calls add no second copy, and onDismiss clears
 * that flag. The continue button dismisses the dialog and then notifies the listener with the
 * activity captured when the dialog was built.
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
import co.miravio.constants.BonusOperator;
import co.miravio.helpers.LocaleHelper;
import co.miravio.managers.BalanceManager;
import co.miravio.managers.DataManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

public class RechargeNotificationDialog extends BaseZenDialogFragment {
	public static final String TAG = RechargeNotificationDialog.class.getSimpleName();
	/**
	 * Set in show and cleared in onDismiss; while it is true, further show calls do nothing.
	 */
	public boolean showing = false;
	/**
	 * Captured in onCreateDialog; getDataText, getTalktimeText and the click handler read it, so
	 * they only work after the dialog has been created.
	 */
	private Activity activity;
	private RechargeNotificationDialogDismissed listener;

	public interface RechargeNotificationDialogDismissed {
		void onDismiss(Context context);
	}

	public void setRechargeNotificationDialogDismissedListener(RechargeNotificationDialogDismissed r) {
		listener = r;
	}

	@Override
	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_recharge_notification, null);
		TextView rechargeDialogText = (TextView) dialogView.findViewById(R.id.recharge_dialog_text);
		TextView rechargeBonusDescription = (TextView) dialogView.findViewById(R.id.recharge_bonus_description);
		TextView rechargeDialogNote = (TextView) dialogView.findViewById(R.id.recharge_dialog_note);
		Button continueButton = (Button) dialogView.findViewById(R.id.continue_button);

		if (DataManager.getInstance(activity).isUsingDataTopup()) {
			rechargeDialogText.setText(getDataText());
		} else {
			rechargeDialogText.setText(getTalktimeText());
		}

		String operatorId = PreferencesManager.getOperatorId(activity);
		String bonusText = BonusOperator.getBonusTextByOperator(activity, operatorId);

		// Both conditions must hold; a null bonus text hides the line even in Brazil.
		if (LocaleHelper.isBrazil(activity) && bonusText != null) {
			rechargeBonusDescription.setVisibility(View.VISIBLE);
			rechargeBonusDescription.setText(bonusText);
		} else {
			rechargeBonusDescription.setVisibility(View.GONE);
		}

		continueButton.setText(R.string.keep_browsing);
		// The note is shown in both the data and the talktime case.
		rechargeDialogNote.setVisibility(View.VISIBLE);
		builder.setView(dialogView);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				setShown(true);
				ApiClient.count(getActivity(), new int[]{
						R.string.k2_recharge_notification_dialog,
						R.string.k3_view,
				});
			}
		});

		// The button belongs to the custom layout rather than the AlertDialog, so it has to
		// dismiss the dialog itself.
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing first runs onDismiss, which resets showing before the listener is
				// told.
				dialog.dismiss();

				if (listener != null) {
					listener.onDismiss(activity);
				}
			}
		});

		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// If show is called twice before a dismiss, the second call is ignored.
		if (!showing) {
			super.show(manager, tag);
			showing = true;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cleared before the base class runs so the next show call is accepted.
		showing = false;
		super.onDismiss(dialog);
	}

	// Private Methods

	private String getDataText() {
		// The plan type supplies a string resource id, which is resolved to text here.
		String planDescription = getString(DataManager.getInstance(activity).getPlanType().getDescription());
		// The minimum topup is inserted as a plain number, with the plan description after it.
		return getString(R.string.recharge_dialog_text_data_v3, String.valueOf(BalanceManager.getMinTopUp(activity)), planDescription);
	}

	private String getTalktimeText() {
		// Unlike the data text, the talktime minimum is formatted as currency for the activity's
		// locale.
		return getString(R.string.recharge_dialog_text_talk_v4, LocaleHelper.formatCurrency(BalanceManager.getMinTopupTalktime(activity), activity));
	}
}
