/*
 * Shows a spin screen and, on tap, swaps it for a win or a lose frame chosen by the points passed
 * in. The points and an optional dismiss listener travel in the arguments bundle and are read back
 * in onCreate. The dialog cannot be cancelled until the spin is tapped. Showing and dismissing are
 * each counted through ApiClient, and dismissing also notifies the listener.
 */
package co.miravio.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.utilities.ApiClient;

import java.io.Serializable;

public class LuckyBrowserPointsDialog extends BaseZenDialogFragment {
	/**
	 * Returned by getDialogTag as this dialog's tag.
	 */
	public static final String DIALOG_TAG = "LuckyBrowserPointsDialog";

	private static final String POINTS_WON = "points_won";
	private static final String DISMISS_LISTENER = "dismiss_listener";

	private View spinView;
	private View winView;
	private View loseView;

	private TextView coinPointsValue;
	private TextView coinPointsSubtext;
	private TextView winSubtext;

	private Button spinButton;
	private Button winButton;
	private Button loseButton;

	private DismissListener dismissListener;

	private int pointsWon;

	/**
	 * The only path that fills the arguments onCreate needs; constructing the fragment directly
	 * leaves getArguments null.
	 */
	public static LuckyBrowserPointsDialog getInstance(int pointsWon, DismissListener dismissListener) {
		Bundle bundle = new Bundle();
		bundle.putInt(POINTS_WON, pointsWon);
		// The listener has to be Serializable to be put in a Bundle, which is why DismissListener
		// extends Serializable.
		bundle.putSerializable(DISMISS_LISTENER, dismissListener);
		LuckyBrowserPointsDialog luckyBrowserPointsDialog = new LuckyBrowserPointsDialog();
		luckyBrowserPointsDialog.setArguments(bundle);
		return luckyBrowserPointsDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Frameless style, and cancelling is disabled so back or an outside touch cannot skip the
		// spin.
		setStyle(STYLE_NO_FRAME, R.style.AppTheme_Dialog);
		setCancelable(false);

		// Read without a null check, so the arguments must already be set.
		pointsWon = getArguments().getInt(POINTS_WON);
		dismissListener = (DismissListener) getArguments().getSerializable(DISMISS_LISTENER);
	}

	@Override
	public String getDialogTag() {
		return DIALOG_TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_lucky_browser_points, container, false);

		// findViews must run first, since setUpButtons and populateStrings use the fields it
		// fills.
		findViews(view);
		setUpButtons();
		populateStrings();

		// Counted each time the view is created.
		ApiClient.count(getContext(), new int[]{
				R.string.k_lucky_browser,
				R.string.k_dialog,
				R.string.k_show,
		});

		return view;
	}

	private void findViews(View view) {
		spinView = view.findViewById(R.id.dialog_lucky_browser_points_spin_frame);
		winView = view.findViewById(R.id.dialog_lucky_browser_points_win_frame);
		loseView = view.findViewById(R.id.dialog_lucky_browser_points_lose_frame);

		coinPointsValue = (TextView) view.findViewById(R.id.dialog_lucky_browser_points_win_coin_points_value);
		coinPointsSubtext = (TextView) view.findViewById(R.id.dialog_lucky_browser_points_win_coin_points_subtext);
		winSubtext = (TextView) view.findViewById(R.id.dialog_lucky_browser_points_win_subtext);

		spinButton = (Button) view.findViewById(R.id.dialog_lucky_browser_points_spin_button);
		winButton = (Button) view.findViewById(R.id.dialog_lucky_browser_points_win_button);
		loseButton = (Button) view.findViewById(R.id.dialog_lucky_browser_points_lose_button);
	}

	private void populateStrings() {
		coinPointsValue.setText(String.valueOf(pointsWon));
		// The plural form follows the count: 1 picks the "one" form and 5 the "other" form in
		// English.
		coinPointsSubtext.setText(getResources().getQuantityString(R.plurals.points, pointsWon));
		// pointsWon is passed twice, once to choose the plural form and once as the format
		// argument that fills the text.
		winSubtext.setText(getResources().getQuantityString(R.plurals.youre_s_points_closer_to_next_recharge, pointsWon, pointsWon));
	}

	private void setUpButtons() {
		spinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spinView.setVisibility(View.GONE);

				// Any value of 0 or below shows the lose frame; both frames start hidden only if
				// the layout hides them.
				if (pointsWon > 0) {
					winView.setVisibility(View.VISIBLE);
					loseView.setVisibility(View.GONE);
				} else {
					loseView.setVisibility(View.VISIBLE);
					winView.setVisibility(View.GONE);
				}

				// Once the result is visible, back and outside touches may close the dialog.
				setCancelable(true);
			}
		});

		// Both the win and lose buttons share this listener and simply dismiss.
		View.OnClickListener onOkClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		};

		winButton.setOnClickListener(onOkClickListener);
		loseButton.setOnClickListener(onOkClickListener);
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Counted before the listener runs and before the base class finishes dismissal.
		ApiClient.count(getContext(), new int[]{
				R.string.k_lucky_browser,
				R.string.k_dialog,
				R.string.k_dismiss,
		});

		if (dismissListener != null) {
			dismissListener.onDismiss();
		}

		super.onDismiss(dialogInterface);
	}

	/**
	 * Implementations must be serializable, because the listener is stored in the arguments
	 * bundle.
	 */
	public interface DismissListener extends Serializable {
		void onDismiss();
	}
}
