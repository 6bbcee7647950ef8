/*
 * Plain dialog fragment with the same show-once bookkeeping as the bottom-sheet base: the dialog's
 * show listener raises the shown flag, dismissal lowers it and then clears the fragment from
 * DialogManager, and showDialog skips show while the flag is up.
 */
package co.miravio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class BaseZenDialogFragment extends DialogFragment implements DialogInterface.OnShowListener, ZenDialog{

    private boolean shown = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A subclass that builds its own dialog without calling super must install its own show
        // listener, or isShown stays false.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        setShown(false);
        super.onDismiss(dialog);
        DialogManager.clearDialog(this);
    }

    @Override
    public void showDialog(Activity activity, String tag) {
        if (!isShown()) {
            show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @Override
    public String getDialogTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setShown(true);
    }
}
