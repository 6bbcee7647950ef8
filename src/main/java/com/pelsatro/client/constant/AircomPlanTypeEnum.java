package com.pelsatro.client.constant;

import android.text.TextUtils;

import com.pelsatro.client.R;

/**
 * Plan types offered by an operator, with their description resources.
 */

public enum AircomPlanTypeEnum {
    TALKTIME("talktime", R.string.talktime),
    TWO_G("2GPlan", R.string.two_g_plan),
    THREE_G("3GPlan", R.string.three_g_plan);


    private static final String TAG = AircomPlanTypeEnum.class.getSimpleName();
    private int description;
    private String value;

    /**
     * value is the plan string exchanged with the API. description is a string resource id.
     */
    AircomPlanTypeEnum(String value, int description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Finds plan type from String; an empty value maps to TALKTIME, an unknown one to null.
     *
     * @param aircomPlanType
     * @return The corresponding enum value.
     */

    public static AircomPlanTypeEnum fromString(String aircomPlanType) {
        AircomPlanTypeEnum aircomPlanTypeEnum = null;
        // Matching ignores case, so "2gplan" maps to TWO_G.
        if (!TextUtils.isEmpty(aircomPlanType)) {
            // The first match wins. With no match the result stays null, so callers must handle
            // null.
            for (AircomPlanTypeEnum aircomPlanTypeValue : values()) {
                if (aircomPlanType.equalsIgnoreCase(aircomPlanTypeValue.value)) {
                    aircomPlanTypeEnum = aircomPlanTypeValue;
                    break;
                }
            }
        } else {
            aircomPlanTypeEnum = TALKTIME;
        }
        return aircomPlanTypeEnum;
    }

    public int getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

}
