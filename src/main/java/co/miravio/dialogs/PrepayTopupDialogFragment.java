/*
 * Tells the user they received a free recharge and shows the prepay amount for the period,
 * formatted as a data size, then counts a tap on OK through ApiClient.count. The amount comes from
 * PreferencesManager, falling back to the preferred maximum when no period total is stored.
 * Touching outside the dialog does not close it.
 */
package co.miravio.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.StringUtils;

public class PrepayTopupDialogFragment extends DialogFragment {

    private static final String TAG = PrepayTopupDialogFragment.class.getSimpleName();


    public String getDialogTag() {
        return TAG;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_prepay_topup, null);
        builder.setView(view)
                .setPositiveButton(R.string.ok_lets_go, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ApiClient.count(getContext(), new int[]{R.string.k2_prepay_dialog, R.string.k3_accept});
                    }
                });

        TextView amountText = (TextView) view.findViewById(R.id.dialog_prepay_topup_amount);
        long preferredPrepayAmount = PreferencesManager.getMaxPrepayDataAmount(getActivity());
        long totalStored = PreferencesManager.getTotalPrepayForPeriod(getActivity());
        // Any stored total of zero or below falls back to the maximum prepay amount; for example,
        // a stored 0 with a maximum of 500 shows 500, while a stored 300 shows 300.
        long totalPrepay = totalStored <= 0 ? preferredPrepayAmount : totalStored;
        // The formatted amount fills the format argument of the string resource, and the result is
        // parsed as HTML so markup in the resource takes effect.
        amountText.setText(Html.fromHtml(getString(R.string.you_just_got_free_recharge, StringUtils.formatDataString(getActivity(), totalPrepay, false))));

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    };
}
