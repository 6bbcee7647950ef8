/*
 * Shows the credit notification dialog until the user has seen it, through one lazily created
 * shared instance. handleCreditDialog acts only while the preference says unseen, and an in-memory
 * flag blocks a second dialog while one is up. onDismiss clears that flag and records the dialog
 * as seen.
 */
package co.miravio.helpers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import co.miravio.dialogs.CreditNotificationDialog;
import co.miravio.dialogs.DialogManager;
import co.miravio.utilities.PreferencesManager;

public class CreditHelper implements CreditNotificationDialog.CreditNotificationDialogDismissed {

    public static volatile CreditHelper instance;
    private boolean creditDialogShown;

    /**
     * Double-checked locking on the volatile field creates at most one instance; the application
     * context is passed in, but the constructor does not keep it.
     */
    public static CreditHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CreditHelper.class) {
                if (instance == null) {
                    instance = new CreditHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public CreditHelper(Context context) {
        creditDialogShown = false;
    }

    public void handleCreditDialog(FragmentActivity activity) {
        if (!PreferencesManager.hasUserSeenCreditDialog(activity)) {
            showCreditDialog(activity);
        }
    }

    private void showCreditDialog(FragmentActivity activity){
        // If there is no credit dialog showing, show it
        if (!getCreditDialogShown()) {
            CreditNotificationDialog dialog = new CreditNotificationDialog();
            dialog.setCreditNotificationDialogDismissedListener(this);
            // The flag is set before showing, so repeated calls before dismissal do nothing.
            setCreditDialogShown(true);

            DialogManager.showDialog(activity, dialog);
        }
    }

    @Override
    public void onDismiss(Context context) {
        setCreditDialogShown(false);
        if (!PreferencesManager.hasUserSeenCreditDialog(context)) {
            PreferencesManager.setHasUserSeenCreditDialog(context, true);
        }
    }

    private void setCreditDialogShown(boolean shown) {
        creditDialogShown = shown;
    }

    private boolean getCreditDialogShown() {
        return creditDialogShown;
    }
}
