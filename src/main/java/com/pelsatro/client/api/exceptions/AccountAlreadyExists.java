/*
 * Server error for an existing account, optionally carrying a prepaid flag taken from the response
 * map.
 */
package com.pelsatro.client.api.exceptions;

import java.util.Map;

public class AccountAlreadyExists extends FIBError {
    Boolean userPrepaid = false;

    public AccountAlreadyExists() { };

    public AccountAlreadyExists(Map<String, Object> responseMap) {
        if (responseMap.containsKey("user_prepaid")) {
            userPrepaid = (Boolean) responseMap.get("user_prepaid");
        }
    }

    /**
     * Throws NullPointerException if user_prepaid was present in the map but null.
     */
    public boolean isUserPrepaid() {
        return userPrepaid;
    }
}
