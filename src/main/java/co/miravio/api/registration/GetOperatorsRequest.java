/*
 * Requests the selectable operators, circles and data plan types, plus the device's current
 * operator and circle. The constructor posts a lowercased language. The response's parseExtra runs
 * only on a successful response, turning the operator and circle lists into id-to-name maps and
 * the plan type list into a map keyed by each plan type. It then reads the current operator and
 * circle ids. On an unsuccessful response, every getter returns null.
 */
package co.miravio.api.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Response;

/**
 * Makes a request to get a list of available operators
 */
public class GetOperatorsRequest extends SignedJanaApiRequest {

    private static final String AVAILABLE_OPERATORS = "available_operators";
    private static final String OPERATORS = "operators";
    private static final String CIRCLES = "circles";
    private static final String AIRCOM_PLAN_TYPES = "aircom_plan_types";
    private static final String CURRENT_OPERATOR = "current_operator";

    @Override
    protected String endpoint() {
        return "v1/get_operators";
    }

    @Override
    public GetOperatorsResponse getResponse() {
        return new GetOperatorsResponse(response);
    }

    public GetOperatorsRequest(String language) {
        if(language != null){
            // Locale.ENGLISH keeps the lowercasing independent of the device locale. A null
            // language is posted as null.
            language = language.toLowerCase(Locale.ENGLISH);
        }
        postArgs.put("language", language);
    }

    public static class GetOperatorsResponse extends JanaApiResponse {

        private HashMap<String, String> operators;
        private HashMap<String, String> circles;
        private HashMap<String, String> dataPlans;
        private String currentOperator;
        private String currentCircle;

        public GetOperatorsResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            if (isSuccessful()) {
                operators = new HashMap<>();
                circles = new HashMap<>();
                dataPlans = new HashMap<>();
                HashMap availableOperators = getResponseDataItem(HashMap.class, AVAILABLE_OPERATORS);
                // Assumes available_operators and current_operator are present; a missing one
                // throws here or below. A missing operators or circles list leaves its map empty.
                ArrayList<HashMap> operatorsArray = MapUtils.getValue(availableOperators, ArrayList.class, OPERATORS);
                ArrayList<HashMap> circlesArray = MapUtils.getValue(availableOperators, ArrayList.class, CIRCLES);
                // The null check sits in the loop condition, so a missing list skips the loop and
                // leaves the map empty.
                for (int i = 0; operatorsArray != null && i < operatorsArray.size(); i++) {
                    ((HashMap) operators).put(operatorsArray.get(i).get("id"), operatorsArray.get(i).get("name"));
                }

                for (int i = 0; circlesArray != null && i < circlesArray.size(); i++) {
                    ((HashMap) circles).put(circlesArray.get(i).get("id"), circlesArray.get(i).get("name"));
                }
                ArrayList aircomPlans = getResponseDataItem(ArrayList.class, AIRCOM_PLAN_TYPES);
                // Each plan type string is stored as both key and value, so the map works as a set
                // of plan types.
                for (int i = 0; i < aircomPlans.size(); i++) {
                    ((HashMap) dataPlans).put(aircomPlans.get(i), aircomPlans.get(i));
                }
                 // This local shadows the field of the same name, which is why the next two lines
                 // assign through this.
                 HashMap currentOperator = getResponseDataItem(HashMap.class, CURRENT_OPERATOR);
                // The ids are cast to String, so a non-string value throws ClassCastException.
                this.currentOperator = (String) currentOperator.get("operator_id");
                this.currentCircle = (String) currentOperator.get("circle_id");

            }
        }

        public HashMap getOperators() {
            return operators;
        }

        public HashMap getCircles() {
            return circles;
        }

        public HashMap getDataPlans() {
            return dataPlans;
        }

        public String getCurrentOperator() {
            return currentOperator;
        }

        public String getCurrentCircle() {
            return currentCircle;
        }
    }

}
