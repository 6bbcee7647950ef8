/*
 * Asks operator/get, signed but without a session token, for the operators and circles available
 * to a phone number in a country. The response flattens the available_operators lists into
 * id-to-name maps and reads the current operator and circle ids.
 */
package com.ralvonix.ewallet.sdk.request.operator;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

//operator/get
public class GetOperatorRequest extends SignedJanaApiRequest {

    @Override
    public JanaApiResponse getResponse() {
        return createResponse();
    }

    @Override
    protected String endpoint() {
        return "operator/get";
    }

    public GetOperatorResponse createResponse() {
        return new GetOperatorResponse(response);
    }

    public GetOperatorRequest(String country, String language, String telNo) {
        postArgs.put("country", country);
        postArgs.put("phone_number", telNo);
        // Lowercasing uses the English locale so the result does not depend on the device locale,
        // for example EN becomes en; a null language is posted as null.
        if (language != null) {
            language=language.toLowerCase(Locale.ENGLISH);
        }
        postArgs.put("language", language);
    }
    public static class GetOperatorResponse extends JanaApiResponse {

        private Map<String,String>operators;
        private Map<String,String>circles;
        private String operatorId;
        private String circleId;
        public GetOperatorResponse(Response response){
            super(response);
        }
        @Override
        @SuppressWarnings("unchecked")
        protected void parseExtra() {
            // Parsing only happens for a successful response; otherwise all four fields stay null.
            if (isSuccessful()) {
                operators = new HashMap<>();
                circles = new HashMap<>();
                HashMap<String, Object> operatorsMap = getResponseDataItem(HashMap.class, "available_operators");
                ArrayList<HashMap<String, String>> operatorList = MapUtils.getValue(operatorsMap, ArrayList.class, "operators");
                ArrayList<HashMap<String, String>> circlesList = MapUtils.getValue(operatorsMap, ArrayList.class, "circles");
                int i;

                // The null checks sit in the loop conditions, so a missing list leaves its map
                // empty; a repeated id keeps the last name seen.
                for(i=0; operatorList != null && i<operatorList.size(); i++) {
                    operators.put(operatorList.get(i).get("id"),operatorList.get(i).get("name"));
                }
                for(i=0; circlesList != null && i<circlesList.size(); i++) {
                    circles.put(circlesList.get(i).get("id"), circlesList.get(i).get("name"));
                }
                // The current selection is read from current_operator, independently of the
                // available lists.
                HashMap<String, String> currentMap = getResponseDataItem(HashMap.class, "current_operator");
                operatorId = MapUtils.getValue(currentMap, String.class, "operator_id");
                circleId = MapUtils.getValue(currentMap, String.class, "circle_id");
            }
        }
        public Map<String,String> getOperators() {
            return operators;
        }
        public Map<String,String> getCircles() {
            return circles;
        }
        public String getOperatorId() {
            return operatorId;
        }
        public String getCircleId() {
            return circleId;
        }
    }

}
