/*
 * Decides what to show when a recharge prompt is requested: a notification dialog the first time,
 * and the topup ad activity once the user has seen that dialog. A process-wide singleton holds two
 * in-memory flags that stop the same dialog or ad from being opened again while one is up.
 * onDismiss clears the dialog flag and records in preferences that the dialog was seen, while the
 * ad flag is cleared only through setTopupAdShown.
 */
package co.miravio.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import co.miravio.activities.TopupAdActivity;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.RechargeNotificationDialog;
import co.miravio.utilities.PreferencesManager;

public class RechargeHelper implements RechargeNotificationDialog.RechargeNotificationDialogDismissed {

    private boolean rechargeDialogShown = false;
    private boolean topupAdShown = false;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile RechargeHelper instance;

    public static RechargeHelper getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking
            synchronized (RechargeHelper.class) {
                if (instance == null) {
                    instance = new RechargeHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The context is neither used nor kept.
     */
    public RechargeHelper(Context context) {

    }

    public void handleRechargeDialog(FragmentActivity activity) {
        // The preference changes only in onDismiss, so until the first dialog is dismissed each
        // call goes down the dialog path.
        if (!PreferencesManager.hasUserSeenTopupDialog(activity)) {
            showRechargeDialog(activity);
        } else {
            showTopupAd(activity);
        }
    }

    private void showRechargeDialog(FragmentActivity activity) {
        if (!getRechargeDialogShown()) {
            RechargeNotificationDialog notificationDialog = new RechargeNotificationDialog();
            notificationDialog.setRechargeNotificationDialogDismissedListener(this);

            // Set before showing, so a second call that arrives while the dialog is up is ignored.
            setRechargeDialogShown(true);
            DialogManager.showDialog(activity, notificationDialog);

        }
    }

    @Override
    public void onDismiss(Context context) {
        setRechargeDialogShown(false);

        // Marking the dialog as seen on dismissal sends later calls of handleRechargeDialog to the
        // topup ad.
        if (!PreferencesManager.hasUserSeenTopupDialog(context)) {
            PreferencesManager.setHasUserSeenTopupDialog(context, true);
        }
    }

    private void showTopupAd(Activity activity) {
        if (!getTopupAdShown()) {
            // Never reset inside this class; callers must call setTopupAdShown(false) before
            // another ad can start.
            setTopupAdShown(true);
            activity.startActivity(new Intent(activity, TopupAdActivity.class));
        }
    }

    public void setTopupAdShown(boolean topupAdShown) {
        this.topupAdShown = topupAdShown;
    }

    private boolean getTopupAdShown() {
        return topupAdShown;
    }

    private void setRechargeDialogShown(boolean rechargeDialogShown) {
        this.rechargeDialogShown = rechargeDialogShown;
    }

    private boolean getRechargeDialogShown() {
        return rechargeDialogShown;
    }
}
