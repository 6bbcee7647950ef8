/*
 * Asks the registration_closed endpoint whether sign-ups for a given country are closed. The
 * nested response reads the closed and daily-cap flags and the reopening date only when the call
 * succeeded. After a failed call the getters report false, false and null, which are the Java
 * field defaults.
 */
package com.pelsatro.client.api.registration;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class RegistrationClosedRequest extends SignedFIBRequest
{
    private static final String REGISTRATION_CLOSED = "registration_closed";
    private static final String DAILY_CAP_REACHED = "daily_cap_reached";
    private static final String REGISTRATION_REOPENED_DATE = "registration_reopened_date";

    public RegistrationClosedRequest(String country)
    {
        this.postArgs.put("country", country);
    }

    @Override
    protected String endpoint()
    {
        return "registration_closed";
    }

    @Override
    public RegistrationClosedResponse getResponse()
    {
        return new RegistrationClosedResponse(this.response);
    }

    public class RegistrationClosedResponse extends FIBResponse
    {
        private boolean registrationClosed, dailyCapReached;
        /**
         * Kept as the raw string from registration_reopened_date; nothing here parses it into a
         * date.
         */
        private String registrationReopenDate;

        public RegistrationClosedResponse(Response response)
        {
            super(response);
        }

        @Override
        protected void parseExtra()
        {
            if(this.isSuccessful())
            {
                // Each flag is given false as its default argument and the date is given null,
                // matching the values left by an unsuccessful response.
                this.registrationClosed = getResponseDataItem(Boolean.class, REGISTRATION_CLOSED, false);
                this.dailyCapReached = getResponseDataItem(Boolean.class, DAILY_CAP_REACHED, false);
                this.registrationReopenDate = getResponseDataItem(String.class, REGISTRATION_REOPENED_DATE, null);
            }
        }

        public boolean isRegistrationClosed()
        {
            return registrationClosed;
        }

        public boolean isDailyCapReached()
        {
            return dailyCapReached;
        }

        public String getRegistrationReopenDate()
        {
            return registrationReopenDate;
        }
    }
}
