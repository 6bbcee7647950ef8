/*
 * Server error saying phone data is missing, optionally carrying the phone number from the
 * response; both constructors set the same message resource.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

import java.util.Map;

public class MissingPhoneData extends FIBError {
    String phoneNumber;

    public MissingPhoneData() {
        errorStringId = R.string.missing_phone_data;
    }

    /**
     * Reads only phone_number, and a missing key leaves the number null; the message is filled
     * later when getError calls parseExtraData.
     */
    public MissingPhoneData(Map<String, Object> responseMap) {
        String tempPhoneNumber = null;

        if (responseMap.containsKey("phone_number")) {
            tempPhoneNumber = (String) responseMap.get("phone_number");
        }

        errorStringId = R.string.missing_phone_data;

        setPhoneNumber(tempPhoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
