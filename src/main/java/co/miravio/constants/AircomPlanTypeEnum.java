/*
 * Maps the plan type strings "talktime", "2GPlan" and "3GPlan" to enum constants, each paired with
 * a string resource for display.
 */
package co.miravio.constants;

import android.text.TextUtils;

import co.miravio.R;

public enum AircomPlanTypeEnum {

	TALKTIME("talktime", R.string.talktime),
	TWO_G("2GPlan", R.string.two_g_plan),
	THREE_G("3GPlan", R.string.three_g_plan);

	private static final String TAG = AircomPlanTypeEnum.class.getSimpleName();

	private String value;
	private int description;

	AircomPlanTypeEnum(String value, int description) {
		this.value = value;
		this.description = description;
	}

	/**
	 * Null or empty input gives TALKTIME; other input is matched ignoring case, so "3gplan" gives
	 * THREE_G and an unknown string gives null.
	 */
	public static AircomPlanTypeEnum fromString(String v) {

		if (!TextUtils.isEmpty(v)) {
			for (AircomPlanTypeEnum planType : values()) {
				if (v.equalsIgnoreCase(planType.value)) {
					return planType;
				}
			}
		} else {
			return TALKTIME;
		}
		return null;
	}

	public int getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}
}
