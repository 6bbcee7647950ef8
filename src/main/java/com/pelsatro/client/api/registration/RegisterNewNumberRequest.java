/*
 * Requests a number change through the request_new_number endpoint. It sends the same number both
 * as phone_number, through RegisterNumberRequest, and as new_phone_number. The two-argument
 * constructor passes a null language.
 */
package com.pelsatro.client.api.registration;

public class RegisterNewNumberRequest extends RegisterNumberRequest
{
    public RegisterNewNumberRequest(String phoneNumber, String country)
    {
        this(phoneNumber, country, null);
    }

    public RegisterNewNumberRequest(String phoneNumber, String country, String preferredLanguage)
    {
        super(phoneNumber, country, preferredLanguage);
        this.postArgs.put("new_phone_number", phoneNumber);
    }

    @Override
    protected String endpoint()
    {
        return "request_new_number";
    }
}
