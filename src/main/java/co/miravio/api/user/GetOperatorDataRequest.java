/*
 * Asks the server for the operator and circle data tied to a phone number, and parses the reply
 * into five string fields. The request only sets postArgs and the v1 endpoint. getResponse wraps
 * the stored HTTP response in GetOperatorDataResponse, whose parseExtra copies the values out of
 * the response data.
 */
package co.miravio.api.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class GetOperatorDataRequest extends SignedJanaApiRequest {

    private static final String OPERATOR_ID = "operator_id";
    private static final String CIRCLE_ID = "circle_id";
    private static final String OPERATOR_NAME = "operator_name";
    private static final String CIRCLE_NAME = "circle_name";
    private static final String PHONE_NUMBER = "phone_number";

    /**
     * Sends no phone_number argument, unlike the other constructor.
     */
    public GetOperatorDataRequest() {
        super();
    }

    public GetOperatorDataRequest(String phoneNumber) {
        super();
        // The same "phone_number" key is used both for the argument sent and for the value read
        // back from the reply.
        postArgs.put(PHONE_NUMBER, phoneNumber);
    }

    @Override
    protected String endpoint() {
        return "v1/get_operator_data";
    }

    @Override
    public GetOperatorDataResponse getResponse() {
        return new GetOperatorDataResponse(response);
    }

    public static class GetOperatorDataResponse extends JanaApiResponse {

        private String phoneNumber;
        private String operatorId;
        private String circleId;
        private String operatorName;
        private String circleName;

        public GetOperatorDataResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Fields are filled only for a successful response; after a failed one every getter
            // returns null.
            if (isSuccessful()) {
                this.operatorId = getResponseDataItem(String.class, OPERATOR_ID);
                this.circleId = getResponseDataItem(String.class, CIRCLE_ID);
                this.operatorName = getResponseDataItem(String.class, OPERATOR_NAME);
                this.circleName = getResponseDataItem(String.class, CIRCLE_NAME);
                this.phoneNumber = getResponseDataItem(String.class, PHONE_NUMBER);
            }
        }

        public String getOperatorId() {
            return operatorId;
        }

        public String getCircleId() {
            return circleId;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public String getCircleName() {
            return circleName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
