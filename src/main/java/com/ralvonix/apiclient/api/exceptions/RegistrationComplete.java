/*
 * Error-shaped result that fromMap builds for the name RegistrationComplete, shown with the
 * registration_complete string. It carries a user id, a phone number, two boolean flags and
 * experiment data, all read in the map constructor.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.Map;

public class RegistrationComplete extends JanaApiError {

    private String userId;
    private String phoneNumber;
    private boolean luckyBrowserPrecredited;
    private boolean userPrepaid;
    private Map<String, Object> experimentData;

    public RegistrationComplete() {
        super();
        messageResId = R.string.registration_complete;
    }

    public RegistrationComplete(Map<String, Object> attributes) {
        this();
        // This is a plain cast, unlike the MapUtils reads below: a missing key gives null, but a
        // non-String value throws ClassCastException.
        userId = (String) attributes.get("user_id");
        // Both flags default to false when missing or not a Boolean; the phone number and
        // experiment data default to null instead.
        luckyBrowserPrecredited = MapUtils.getValueOrDefault(attributes, Boolean.class, "lucky_browser_precredited", false);
        phoneNumber = MapUtils.getValue(attributes, String.class, "phone_number");
        userPrepaid = MapUtils.getValueOrDefault(attributes, Boolean.class,"user_prepaid", false);
        experimentData = MapUtils.getValue(attributes, Map.class, "experiment_data");
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isLuckyBrowserPrecredited() {
        return luckyBrowserPrecredited;
    }
}
