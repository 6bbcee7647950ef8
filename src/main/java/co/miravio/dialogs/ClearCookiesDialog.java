/*
 * Builds a confirmation dialog whose OK button empties the WebView cookie store and shows a short
 * toast. Cancel just closes it.
 */
package co.miravio.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.widget.Toast;

import co.miravio.R;

/**
 * Settings' "clear cookies": asks first, then removes every cookie the browser holds.
 */
public class ClearCookiesDialog extends BaseZenDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.clear_cookies)
                .setMessage(R.string.clear_cookies_question)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // CookieManager is a process-wide singleton, so this clears cookies for
                        // every WebView of the app, not only the current page.
                        CookieManager.getInstance().removeAllCookie();
                        Toast.makeText(getActivity(), R.string.cookies_cleared, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Registers the fragment as the show listener so the base class can react when the dialog
        // appears. This compiles only because the fragment is a DialogInterface.OnShowListener.
        dialog.setOnShowListener(this);
        return dialog;
    }
}
