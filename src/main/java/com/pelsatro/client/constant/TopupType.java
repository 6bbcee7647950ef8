package com.pelsatro.client.constant;

import android.text.TextUtils;

import java.util.Locale;

public enum TopupType {
    PREPAY("prepay"),
    /**
     * NULL stands for an absent or unknown type. Its toString returns null.
     */
    NULL(null);

    private static final String TAG = TopupType.class.getSimpleName();
    private String type;

    TopupType(String type) {
        this.type = type;
    }

    /**
     * Finds topup type from String
     *
     * @param topupType
     * @return Topup
     */
    public static TopupType fromString(String topupType) {
        TopupType topup;

        if (TextUtils.isEmpty(topupType)) {
            topup = NULL;
        } else {
            try {
                // It's possible we get a value not in this enum
                topup = TopupType.valueOf(topupType.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                topup = NULL;
            }
        }

        return topup;
    }

    @Override
    public String toString() {
        return type;
    }
}
