/*
 * Saves the registration step as the enum constant's name through PreferencesManager and reads it
 * back as a Status, treating a missing or unknown name as a new install. getActivityClass maps
 * each status to its screen. setStatusAndSend, sendToRegFlow and checkRegistrationValid use it, or
 * the welcome screen, to move the user into a cleared task and finish the calling activity.
 * isRegistered and isLoggedIn combine the stored status with the wallet SDK's login state.
 * deleteSession removes the stored keys so the flow starts over.
 */
package co.miravio.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.EnterDemoDataActivity;
import co.miravio.activities.JoinWaitlistActivity;
import co.miravio.activities.NewNumberConfirmationActivity;
import co.miravio.activities.NewPhoneNumberActivity;
import co.miravio.activities.RegistrationActivity;
import co.miravio.activities.RegistrationConfirmationActivity;
import co.miravio.activities.SelectNewOperatorActivity;
import co.miravio.activities.SelectOperatorActivity;
import co.miravio.activities.WaitlistPositionActivity;
import co.miravio.activities.WelcomeActivity;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SharedPrefs;

import com.ralvonix.ewallet.sdk.WalletSDK;

/**
 * Keeps the user's registration status (stored as the Status name) and routes each status to
 * the screen that handles it.
 */
public class RegistrationHelper {

    /**
     * Constant names are what gets stored, so renaming or removing a constant turns an existing
     * stored value into null, which is read as a new install.
     */
    public enum Status {
        REGISTERED,
        /**
         * The PENDING_ states are first-time registration steps. The EDITING_ states belong to an
         * already registered user, and isRegistered still counts them as registered.
         */
        PENDING_PHONE,
        PENDING_CONFIRMATION,
        PENDING_OPERATOR,
        PENDING_DEMO_DATA,
        EDITING_PHONE,
        EDITING_CONFIRMATION,
        EDITING_OPERATOR,
        IN_WAITLIST,
        REGISTRATION_CLOSED,
        /**
         * These two have no screen of their own in getActivityClass and fall through to the
         * welcome screen. isRegistered counts them as not registered.
         */
        IN_EWALLET,
        WALLET_REGISTERED
    }

    /**
     * How a registration form was submitted.
     */
    public enum SubmitSource {
        KEYBOARD,
        SMS_READ,
        ACTION_BAR
    }

    /**
     * The current status, or null for a new install (or a value this version does not know).
     */
    public static Status getCurrentStatus(Context context) {
        return fromString(PreferencesManager.getRegistrationStatus(context));
    }

    public static Status getPreviousRegistraionStatus(Context context) {
        return fromString(PreferencesManager.getPreviousRegistrationStatus(context));
    }

    private static Status fromString(String status) {
        if (status == null) {
            return null;
        }
        // valueOf is case-sensitive and throws for any name not in the enum. That failure becomes
        // null instead of a crash.
        try {
            return Status.valueOf(status);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void setRegistrationStatus(Context context, Status status) {
        // Status does not override toString, so this writes the constant name that valueOf reads
        // back. A null status throws here.
        PreferencesManager.setRegistrationStatus(context, status.toString());
    }

    /**
     * Registered with the browser backend; a number or operator being edited keeps the user
     * registered.
     */
    public static boolean isRegistered(Context context) {
        Status status = getCurrentStatus(context);
        return status == Status.REGISTERED
                || status == Status.EDITING_PHONE
                || status == Status.EDITING_CONFIRMATION
                || status == Status.EDITING_OPERATOR;
    }

    /**
     * Registered with the backend and logged into the e-wallet.
     */
    public static boolean isLoggedIn(Context context) {
        // Short-circuits, so the wallet SDK is consulted only when the stored status counts as
        // registered.
        return isRegistered(context) && WalletSDK.isLoggedIn(context);
    }

    /**
     * The screen of a status; a new install and the wallet steps start at the welcome screen.
     */
    static Class<?> getActivityClass(Status status) {
        if (status == null) {
            return WelcomeActivity.class;
        }
        switch (status) {
            case REGISTERED:
                return BrowserActivity.class;
            case PENDING_PHONE:
                return RegistrationActivity.class;
            case PENDING_CONFIRMATION:
                return RegistrationConfirmationActivity.class;
            case PENDING_OPERATOR:
                return SelectOperatorActivity.class;
            case PENDING_DEMO_DATA:
                return EnterDemoDataActivity.class;
            case EDITING_PHONE:
                return NewPhoneNumberActivity.class;
            case EDITING_CONFIRMATION:
                return NewNumberConfirmationActivity.class;
            case EDITING_OPERATOR:
                return SelectNewOperatorActivity.class;
            case IN_WAITLIST:
                return WaitlistPositionActivity.class;
            case REGISTRATION_CLOSED:
                return JoinWaitlistActivity.class;
            // Reached for IN_EWALLET and WALLET_REGISTERED.
            default:
                return WelcomeActivity.class;
        }
    }

    /**
     * Null when the stored status is the one the caller expects; otherwise the screen of the
     * stored status.
     */
    public static Class getRegistrationActivityClass(Context context, Status expectedStatus) {
        Status current = getCurrentStatus(context);
        // Checking current for null keeps a new install going to the welcome screen even if the
        // caller expects null. Example: with PENDING_OPERATOR stored, expecting PENDING_OPERATOR
        // returns null, and expecting REGISTERED returns SelectOperatorActivity.
        if (current != null && current == expectedStatus) {
            return null;
        }
        return getActivityClass(current);
    }

    /**
     * Stores the status and opens its screen in a fresh task.
     */
    public static void setStatusAndSend(Activity activity, Status status) {
        // The status is written first, so anything that reads it once the new screen runs already
        // sees the new value.
        setRegistrationStatus(activity, status);
        Intent intent = new Intent(activity, getActivityClass(status));
        // NEW_TASK together with CLEAR_TASK discards the old task's activities, so back cannot
        // return to an earlier step. finish() then also ends the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Leaves the waitlist for the phone number registration.
     */
    public static void sendToRegistrationActivity(Activity activity) {
        setStatusAndSend(activity, Status.PENDING_PHONE);
    }

    /**
     * Sends a user who is part way through registration, or waiting in the queue, to that step.
     * Returns false when there is no such step (new install, wallet steps, registration closed),
     * so the caller goes on with its own checks.
     */
    public static boolean sendToRegFlow(Activity activity) {
        Status current = getCurrentStatus(activity);
        if (current == null) {
            return false;
        }
        switch (current) {
            case PENDING_PHONE:
            case PENDING_CONFIRMATION:
            case PENDING_OPERATOR:
            case PENDING_DEMO_DATA:
            case IN_WAITLIST:
                // Stores the same status again and restarts its screen in a fresh task, dropping
                // the current back stack.
                setStatusAndSend(activity, current);
                return true;
            // REGISTERED and the EDITING_ states also land here: the method returns false without
            // navigating.
            default:
                return false;
        }
    }

    public static boolean isCurrentStatusInQueue(Context context) {
        return getCurrentStatus(context) == Status.IN_WAITLIST;
    }

    /**
     * A user registered with the backend but logged out of the e-wallet is sent to the welcome
     * screen, which takes them through the wallet login again.
     */
    public static void checkRegistrationValid(Activity activity) {
        // isRegistered includes the EDITING_ states, so a user who is changing number or operator
        // is also sent back once the wallet session is gone.
        if (isRegistered(activity) && !WalletSDK.isLoggedIn(activity)) {
            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Ends registration: the user is REGISTERED and the returned intent opens the browser in a
     * fresh task.
     */
    public static Intent completeRegistration(Activity activity) {
        setRegistrationStatus(activity, Status.REGISTERED);
        Intent intent = new Intent(activity, BrowserActivity.class);
        // addFlags keeps any flags already on the intent, unlike the setFlags used elsewhere. A
        // new intent has none, so the result is the same.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Boolean extra that the browser screen can read to tell it was opened by completing
        // registration.
        intent.putExtra("from_registration", true);
        return intent;
    }

    /**
     * Forgets the registration of this device (status, user and phone data), so registration
     * starts again at the welcome screen.
     */
    public static void deleteSession(Context context) {
        // These literal key names must match the keys the values are stored under. Any key not
        // listed here survives the wipe.
        SharedPrefs.remove(context,
                "co.miravio.registration_status",
                "co.miravio.previous_registration_status",
                "co.miravio.user_id",
                "co.miravio.phone_number",
                "co.miravio.operator_id",
                "co.miravio.operator_name",
                "co.miravio.circle_id",
                "co.miravio.circle_name");
    }

    public static int getSomethingWrongError(Context context) {
        return R.string.something_went_wrong;
    }
}
