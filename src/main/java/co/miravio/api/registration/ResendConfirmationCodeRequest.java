/*
 * Asks the server to send the phone number's confirmation code again. The two-argument form also
 * posts a language, lowercased with the English locale.
 */
package co.miravio.api.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.Locale;

import okhttp3.Response;

public class ResendConfirmationCodeRequest extends SignedJanaApiRequest {

    @Override
    protected String endpoint() {
        return "v1/resend_confirmation_code";
    }

    /**
     * This form puts no "language" key at all.
     */
    public ResendConfirmationCodeRequest(String phoneNumber) {
        postArgs.put("phone_number", phoneNumber);
    }

    public ResendConfirmationCodeRequest(String phoneNumber, String language) {
        postArgs.put("phone_number", phoneNumber);
        if(language != null){
            language = language.toLowerCase(Locale.ENGLISH);
        }
        // The key is put even when language is null, unlike the one-argument form.
        postArgs.put("language", language);
    }

    @Override
    public ResendConfirmationCodeResponse getResponse() {
        return new ResendConfirmationCodeResponse(response);
    }

    public static class ResendConfirmationCodeResponse extends JanaApiResponse {

        public ResendConfirmationCodeResponse(Response response) {
            super(response);
        }

    }

}
