/*
 * Registers a phone number and country with the backend's register endpoint, optionally sending a
 * lowercased preferred language. The nested response reads back the echoed number and country, the
 * top-up details, and two flags that tell whether registration is closed or the daily cap is
 * reached. RegisterNewNumberRequest reuses all of this with a different endpoint.
 */
package com.pelsatro.client.api.registration;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.api.topup.TopupDetails;

import java.util.Map;

import okhttp3.Response;

/**
 * Registers the supplied phone number with a free pass account.
 */
public class RegisterNumberRequest extends SignedFIBRequest
{
    private static final String PHONE_NUMBER = "phone_number";
    private static final String COUNTRY = "country";
    private static final String TOPUP_INFO = "topup_info";
    private static final String REGISTRATION_CLOSED = "registration_closed";
    private static final String DAILY_CAP_REACHED = "daily_cap_reached";

    public RegisterNumberRequest(String phoneNumber, String country)
    {
        this.postArgs.put(PHONE_NUMBER, phoneNumber);
        this.postArgs.put(COUNTRY, country);
    }

    /**
     * Repeats the two-argument constructor's puts instead of delegating, then lowercases the
     * language, so "FR" is sent as "fr"; a null language is still stored under "language" as null.
     */
    public RegisterNumberRequest(String phoneNumber, String country, String preferredLanguage)
    {
        this.postArgs.put(PHONE_NUMBER, phoneNumber);
        this.postArgs.put(COUNTRY, country);
        preferredLanguage = (preferredLanguage == null) ? null : preferredLanguage.toLowerCase();
        this.postArgs.put("language", preferredLanguage);
    }

    @Override
    protected String endpoint()
    {
        return "register";
    }

    @Override
    public RegisterNumberResponse getResponse()
    {
        return new RegisterNumberResponse(this.response);
    }

    public class RegisterNumberResponse extends FIBResponse implements TopupDetails.HasTopupDetails
    {
        private String phoneNumber, country;
        private TopupDetails topupDetails;
        private boolean registrationClosed, dailyCapReached;

        public RegisterNumberResponse(Response response)
        {
            super(response);
        }

        @Override
        protected void parseExtra()
        {
            this.phoneNumber = getResponseDataItem(String.class, PHONE_NUMBER, null);
            this.country = getResponseDataItem(String.class, COUNTRY, null);
            // The top-up map is handed to TopupDetails.parseTopupDetails as read, even when it is
            // null; what a null map produces is up to that parser.
            Map responseTopupDetails = (Map) getResponseDataItem(Map.class, TOPUP_INFO);
            this.topupDetails = TopupDetails.parseTopupDetails(responseTopupDetails);
            this.registrationClosed = getResponseDataItem(Boolean.class, REGISTRATION_CLOSED, false);
            this.dailyCapReached = getResponseDataItem(Boolean.class, DAILY_CAP_REACHED, false);
        }

        public String getPhoneNumber()
        {
            return this.phoneNumber;
        }

        public String getCountry()
        {
            return country;
        }

        @Override
        public TopupDetails getTopupDetails()
        {
            return this.topupDetails;
        }

        public boolean isRegistrationClosed()
        {
            return registrationClosed;
        }

        public boolean isDailyCapReached()
        {
            return dailyCapReached;
        }
    }
}
