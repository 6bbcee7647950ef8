/*
 * API error shown with the operator_circle_not_found string. After the base parse, it stores the
 * operator_id and circle_id strings from the error map.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

import java.util.Map;

public class OperatorCircleNotFound extends JanaApiError {
    String operatorId;
    String circleId;

    public OperatorCircleNotFound() {
        super();
        messageResId = R.string.operator_circle_not_found;
    }

    @Override
    public void parse(Map<String, Object> attributes) {
        super.parse(attributes);
        // An absent key stores null; a present value that is not a String throws
        // ClassCastException out of fromMap.
        this.setOperatorId(attributes.containsKey("operator_id") ? ((String) attributes.get("operator_id")) : null);
        this.setCircleId(attributes.containsKey("circle_id") ? ((String) attributes.get("circle_id")) : null);
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }
}
