/*
 * Server error that an operator circle was not found, carrying the operator_id and circle_id
 * entries of the response map.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

import java.util.Map;

public class OperatorCircleNotFound extends FIBError {
    String operatorId;
    String circleId;

    public OperatorCircleNotFound() {
        errorStringId = R.string.operator_circle_not_found;
    }

    public OperatorCircleNotFound(Map<String, Object> responseMap) {
        errorStringId = R.string.operator_circle_not_found;
        parseExtraData(responseMap);
    }

    /**
     * Called by getError after the no-arg constructor, or by the map constructor. It reads the
     * message through super, then both ids. Each id is set even when its key is absent, so a
     * second call with a map lacking circle_id resets circleId to null.
     */
    public void parseExtraData(Map<String, Object> responseMap) {
        super.parseExtraData(responseMap);

        String tempOperatorId = null;
        String tempCircleId = null;

        if (responseMap.containsKey("operator_id")) {
            tempOperatorId = (String) responseMap.get("operator_id");
        }

        if (responseMap.containsKey("circle_id")) {
            tempCircleId = (String) responseMap.get("circle_id");
        }

        setOperatorId(tempOperatorId);
        setCircleId(tempCircleId);
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }
}
