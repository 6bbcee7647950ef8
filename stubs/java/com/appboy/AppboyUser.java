/*
 * Stand-in for com.appboy.AppboyUser of the Appboy SDK, which no registry serves. Only the members
 * this project calls; the attributes are kept in memory.
 */
package com.appboy;

public class AppboyUser {

    private final String userId;
    private String email;
    private String phoneNumber;

    AppboyUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Always returns true here, while the real SDK checks the address and returns false for a
     * malformed one.
     */
    public boolean setEmail(String email) {
        this.email = email;
        return true;
    }

    public boolean setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return true;
    }
}
