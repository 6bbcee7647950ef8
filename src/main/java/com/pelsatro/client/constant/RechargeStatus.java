package com.pelsatro.client.constant;

import android.text.TextUtils;

import com.pelsatro.client.R;

import java.util.Locale;

public enum RechargeStatus {
    /**
     * An empty status means the recharge has no result yet, so SUBMITTED has an empty name.
     */
    SUBMITTED("", R.string.recharge_submitted),
    SUCCESS("success", R.string.recharge_complete),
    FAILED("failed", R.string.recharge_failed);

    private static final String TAG = RechargeStatus.class.getSimpleName();

    private int statusString;
    private String name;

    RechargeStatus(String statusName, int statusString) {
        this.name = statusName;
        this.statusString = statusString;
    }

    public int getStatusString() {
        return this.statusString;
    }

    /**
     * Get the recharge status from the String
     *
     * @param status
     * @return SUBMITTED for an empty value, null for an unknown one
     */
    public static RechargeStatus fromString(String status) {
        RechargeStatus rechargeStatus;

        if (TextUtils.isEmpty(status)) {
            rechargeStatus = SUBMITTED;
        } else {
            rechargeStatus = null;
            try {
                // It's possible we get a value not in this enum
                rechargeStatus = RechargeStatus.valueOf(status.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
            }

        }

        // Null when the status is non-empty but matches no constant.
        return rechargeStatus;
    }


    @Override
    public String toString() {
        return name;
    }
}
