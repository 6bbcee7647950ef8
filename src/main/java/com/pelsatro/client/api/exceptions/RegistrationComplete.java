/*
 * Server response reporting that registration is already complete, carrying the registered phone
 * number and whether the user is prepaid.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

import java.util.Map;

public class RegistrationComplete extends FIBError {
    String phoneNumber;
    Boolean userPrepaid = false;

    public RegistrationComplete() {
        errorStringId = R.string.registration_complete;
    }

    /**
     * getError uses this constructor and then calls parseExtraData for the message. Missing keys
     * keep phoneNumber null and userPrepaid false.
     */
    public RegistrationComplete(Map<String, Object> responseMap) {
        String tempPhoneNumber = null;

        if (responseMap.containsKey("phone_number")) {
            tempPhoneNumber = (String) responseMap.get("phone_number");
        }

        if (responseMap.containsKey("user_prepaid")) {
            userPrepaid = (Boolean) responseMap.get("user_prepaid");
        }

        errorStringId = R.string.registration_complete;

        setPhoneNumber(tempPhoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Unboxes userPrepaid, so a user_prepaid entry present with a null value makes this throw
     * NullPointerException.
     */
    public boolean isUserPrepaid() {
        return userPrepaid;
    }
}
