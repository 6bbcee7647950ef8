/*
 * Bottom-sheet dialog fragment that keeps a flag telling whether its dialog is on screen, so a
 * repeated show request is ignored. onCreateDialog registers the fragment as the dialog's show
 * listener, onShow sets the flag, and onDismiss clears it before removing the fragment and asking
 * DialogManager to clear it.
 */
package co.miravio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;

public class BaseZenBottomDialogFragment extends BottomSheetDialogFragment implements DialogInterface.OnShowListener, ZenDialog {
    private boolean shown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        setShown(false);
        super.onDismiss(dialog);
        // Runs after the framework's own dismiss handling, once the flag is already false.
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
        // The tag is the simple class name, so two instances of one subclass share a tag.
        return getClass().getSimpleName();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setShown(true);
    }
}
