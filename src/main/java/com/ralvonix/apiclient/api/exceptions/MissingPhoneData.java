/*
 * API error shown with the missing_phone_data string that also keeps the phone_number from the
 * error map.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

import java.util.Map;

public class MissingPhoneData extends JanaApiError {
    String phoneNumber;

    public MissingPhoneData() {
        super();
        messageResId = R.string.missing_phone_data;
    }

    /**
     * fromMap uses this constructor. It reads phone_number here rather than in parse, leaving null
     * when the key is absent; a non-String value throws ClassCastException.
     */
    public MissingPhoneData(Map<String, Object> attributes) {
        this();

        String phoneNumber = null;
        if (attributes.containsKey("phone_number")) {
            phoneNumber = (String) attributes.get("phone_number");
        }

        setPhoneNumber(phoneNumber);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
