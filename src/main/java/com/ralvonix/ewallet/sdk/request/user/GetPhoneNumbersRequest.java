/*
 * Fetches the phone numbers linked to a session and turns each map in the reply's phones list into
 * a PhoneNumber. The list becomes available through getPhoneNumbers.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class GetPhoneNumbersRequest
        extends SessionRequest
{
    public GetPhoneNumbersRequest(String sessionToken)
    {
        setSessionToken(sessionToken);
    }

    @Override
    protected String endpoint()
    {
        return "user/get_phone_numbers";
    }

    @Override
    public JanaApiResponse getResponse()
    {
        return new GetPhoneNumbersResponse(response);
    }

    public static class GetPhoneNumbersResponse
            extends JanaApiResponse
    {
        /**
         * Stays null when the phones list is missing, and otherwise holds only the entries that
         * PhoneNumber.fromMap accepted.
         */
        List phoneNumbers;

        public GetPhoneNumbersResponse(Response response)
        {
            super(response);
        }

        @Override protected void parseExtra()
        {
            // Base parsing runs first, and the phones list is read only after it.
            super.parseExtra();
            List phones = (List)getResponseDataItem(List.class, "phones");
            if( phones == null )   { setSuccessful(false); }
            else
            {
                phoneNumbers = new ArrayList<PhoneNumber>();
                // Each element is cast to Map, so an element of any other type throws
                // ClassCastException.
                for(Map m: (List<Map>)phones)
                {
                    PhoneNumber pn = PhoneNumber.fromMap(m);
                    // Entries that fromMap rejects with null are dropped silently, so a two-item
                    // reply with one bad entry yields a one-item list that still counts as
                    // successful.
                    if( pn != null ) { phoneNumbers.add(pn); }
                }
            }

        }

        public List getPhoneNumbers()
        {
            return phoneNumbers;
        }
    }
}
