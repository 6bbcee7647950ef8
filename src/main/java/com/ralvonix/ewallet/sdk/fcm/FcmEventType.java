/*
 * Maps push event names to handler classes. fromName upper-cases a name to find the constant, and
 * createHandler builds a new handler through the class's public no-argument constructor. toString
 * returns the name given to the constructor.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.util.Log;

import com.ralvonix.ewallet.sdk.util.StringHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public enum FcmEventType {

    TEST_FCM_EVENT("test_fcm_event", TestEventHandler.class),
    USER_CREDIT_RECEIVED("user_credit_received", UserCreditEventHandler.class),
    BALANCE_CHANGE("balance_change", BalanceEventHandler.class),
    PHONE_DETAILS_CHANGE("phone_details_change", PhoneDetailsEventHandler.class),
    AIRTIME_GIFT_EVENT("airtime_gift_event", AirtimeGiftEventHandler.class),
    TOPUP_STATUS_CHANGE("topup_status_change", TopupStatusEventHandler.class);

    private static final String TAG = FcmEventType.class.getSimpleName();

    private String eventName;
    private Class handlerClass;

    FcmEventType(String eventName, Class handlerClass) {
        this.eventName = eventName;
        this.handlerClass = handlerClass;
    }

    /**
     * For example, "balance_change" becomes BALANCE_CHANGE. Null, empty or unknown names return
     * null instead of throwing. Matching uses constant names, not eventName, so a name works only
     * when its upper-cased form equals a constant.
     */
    public static FcmEventType fromName(String theName) {
        FcmEventType type = null;

        if (!StringHelper.isEmpty(theName)) {

            try {
                // Locale.US keeps upper-casing independent of the device locale, for example a
                // Turkish dotless i.
                type = FcmEventType.valueOf(theName.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // Unknown event names yield null.
            }
        }

        return type;
    }


    /**
     * Each call makes a new instance. A handler class must implement FcmEventHandler and keep a
     * public no-argument constructor; if reflection fails, the error is logged and null is
     * returned.
     */
    public FcmEventHandler createHandler(){
        FcmEventHandler handler;

        try {
            //noinspection unchecked,JavaReflectionMemberAccess
            handler = (FcmEventHandler)handlerClass.getConstructor().newInstance();
        }
        catch (NoSuchMethodException e){
            handler = null;
            Log.e(TAG, e.getMessage());
        }
        catch (InvocationTargetException e){
            handler = null;
            Log.e(TAG, e.getMessage());
        }
        catch (InstantiationException e){
            handler = null;
            Log.e(TAG, e.getMessage());
        }
        catch (IllegalAccessException e){
            handler = null;
            Log.e(TAG, e.getMessage());
        }

        return handler;
    }


    @Override
    public String toString() {
        return eventName;
    }

}
