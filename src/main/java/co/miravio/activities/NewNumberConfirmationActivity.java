/*
 * Confirmation step of the add-number flow. It reuses the parent confirmation screen but builds a
 * ConfirmNewNumberRequest from the number and code. It declares EDITING_CONFIRMATION as its
 * expected status, EDITING_OPERATOR as next and EDITING_PHONE as previous, and counts under the
 * add-number flow key.
 */
package co.miravio.activities;

import co.miravio.R;
import co.miravio.api.registration.ConfirmNewNumberRequest;
import co.miravio.helpers.RegistrationHelper;

import com.ralvonix.apiclient.api.ApiRequest;

public class NewNumberConfirmationActivity extends RegistrationConfirmationActivity {
    @Override
    protected ApiRequest getRequest(String phoneNumber, String confirmationCode) {
        return new ConfirmNewNumberRequest(phoneNumber, confirmationCode);
    }

    @Override
    public RegistrationHelper.Status getExpectedRegistrationStatus() {
        return RegistrationHelper.Status.EDITING_CONFIRMATION;
    }

    @Override
    public RegistrationHelper.Status getNextRegistrationStatus() {
        return RegistrationHelper.Status.EDITING_OPERATOR;
    }

    @Override
    public RegistrationHelper.Status getPreviousRegistrationStatus() {
        return RegistrationHelper.Status.EDITING_PHONE;
    }

    @Override
    public int getK2ID() {
        return R.string.k2_add_number_flow;
    }
}
