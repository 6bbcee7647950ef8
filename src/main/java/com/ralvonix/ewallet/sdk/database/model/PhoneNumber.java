/*
 * Describes one of the user's phone numbers with its operator and circle data, a nickname and an
 * enabled flag. fromMap builds it from a map whose operator fields sit either under operator_data
 * or at the top level. asMap writes the same keys back and always nests the operator fields. The
 * number and mobile brand are fixed after construction, while the operator, circle, nickname and
 * enabled fields can be changed through setters.
 */
package com.ralvonix.ewallet.sdk.database.model;

import com.ralvonix.apiclient.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumber {
    private static final String TAG = PhoneNumber.class.getSimpleName();
    private String number;
    private String operatorId;
    private String mobileBrand;
    private String operatorName;
    private String circleId;
    private String circleName;
    private String nickname;
    private boolean enabled;

    /**
     * Chains to the six-argument constructor with all operator fields null, which in turn sets no
     * nickname and marks the number enabled.
     */
    public PhoneNumber(String number) {
        this(number, null, null, null, null, null);
    }

    public PhoneNumber(String number, String mobileBrand, String operatorId, String circleId, String operatorName, String circleName) {
        this(number, mobileBrand, operatorId, circleId, operatorName, circleName, null, true);
    }

    public PhoneNumber(String number, String mobileBrand, String operatorId, String circleId, String operatorName, String circleName, String nickname, boolean enabled) {
        this.number = number;
        this.mobileBrand = mobileBrand;
        this.operatorId = operatorId;
        this.circleId = circleId;
        this.operatorName = operatorName;
        this.circleName = circleName;
        this.nickname = nickname;
        this.enabled = enabled;
    }

    public static PhoneNumber fromMap(Map phoneDetails) {
        String number = MapUtils.getValue(phoneDetails, String.class, "phone_number");
        // The phone number is the only required field, and without it no object is built.
        if (number == null) {
            return null;
        }
        // When operator_data is absent, the operator fields are looked up in the outer map itself,
        // so both flat and nested layouts parse.
        Map info = MapUtils.getValue(phoneDetails, Map.class, "operator_data");
        if (info == null) {
            info = phoneDetails;
        }
        String mobileBrand = MapUtils.getValue(info, String.class, "mobile_brand");
        String operatorId = MapUtils.getValue(info, String.class, "operator_id");
        String operatorName = MapUtils.getValue(info, String.class, "operator_name");
        String circleName = MapUtils.getValue(info, String.class, "circle_name");
        String circleId = MapUtils.getValue(info, String.class, "circle_id");
        // nickname and enabled are always read from the outer map, never from operator_data.
        String nickname = MapUtils.getValue(phoneDetails, String.class, "nickname");
        Boolean enabled = MapUtils.getValue(phoneDetails, Boolean.class, "enabled");
        // If enabled is not a Boolean, it is read as a string that defaults to "true".
        // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" become
        // false.
        if (enabled == null) {
            enabled = Boolean.valueOf(MapUtils.getValueOrDefault(phoneDetails, String.class, "enabled", "true"));
        }
        return new PhoneNumber(number, mobileBrand, operatorId, circleId, operatorName, circleName, nickname, enabled);
    }

    /**
     * Builds a new nested map on each call, using the keys fromMap reads. Null fields are stored
     * as null values, which HashMap allows.
     */
    public Map asMap() {
        Map map = new HashMap();
        map.put("phone_number", getNumber());
        map.put("nickname", getNickname());
        map.put("enabled", isEnabled());
        Map operatorData = new HashMap();
        operatorData.put("mobile_brand", getMobileBrand());
        operatorData.put("operator_id", getOperatorId());
        operatorData.put("operator_name", getOperatorName());
        operatorData.put("circle_name", getCircleName());
        operatorData.put("circle_id", getCircleId());
        map.put("operator_data", operatorData);
        return map;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getNumber() {
        return number;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
