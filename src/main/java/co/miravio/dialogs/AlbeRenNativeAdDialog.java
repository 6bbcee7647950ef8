/*
 * Shows an ad view supplied from outside inside an alert dialog, and reports show, dismiss and
 * cancel events to an optional listener. setAdView has to be called before the dialog is created,
 * because onCreateDialog adds that view to the inflated layout.
 */
package co.miravio.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import co.miravio.R;

public class AlbeRenNativeAdDialog extends BaseZenDialogFragment {
	public static final String TAG = AlbeRenNativeAdDialog.class.getSimpleName();
	/**
	 * Held only in a field and not in the arguments; it must have no parent when added, because
	 * addView rejects a child that already has one.
	 */
	private LinearLayout adView;
	private AlbeRenNativeAdDialogListener listener;

	public AlbeRenNativeAdDialog() {
	}

	public static AlbeRenNativeAdDialog newInstance() {
		AlbeRenNativeAdDialog f = new AlbeRenNativeAdDialog();
		return f;
	}

	public interface AlbeRenNativeAdDialogListener {
		void onDialogDismissed();

		void onDialogCancel();

		void onDialogShown();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Optional; every callback checks it for null first.
	 */
	public void setDialogListener(AlbeRenNativeAdDialogListener l) {
		listener = l;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_native_ad, null);
		// Uses whatever setAdView stored, so calling it first is required.
		view.addView(adView);
		builder.setView(view);

		final Dialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Marks the base fragment as shown before the listener hears of it.
				setShown(true);
				if (listener != null) listener.onDialogShown();
			}
		});

		return dialog;
	}

	public void setAdView(LinearLayout ad) {
		adView = ad;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Notified after the base class has handled the dismissal.
		if (listener != null) listener.onDialogDismissed();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) listener.onDialogCancel();
	}
}
