/*
 * Phone-entry step of the add-number flow. It reuses RegistrationActivity's prefix handling and
 * submit logic but sends a RegisterNewNumberRequest with the device country and language. It is
 * expected at EDITING_PHONE and writes EDITING_CONFIRMATION on success.
 */
package co.miravio.activities;

import co.miravio.R;
import co.miravio.api.registration.RegisterNewNumberRequest;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.utilities.PreferencesManager;

import com.ralvonix.apiclient.api.ApiRequest;

public class NewPhoneNumberActivity extends RegistrationActivity {

    @Override
    protected ApiRequest getRequest(String phoneNumber) {
        return new RegisterNewNumberRequest(phoneNumber, LocaleHelper.getCountry(this), LocaleHelper.getLanguage());
    }

    @Override
    public void onBackPressed() {
        PreferencesManager.setRegistrationStatus(NewPhoneNumberActivity.this, RegistrationHelper.Status.REGISTERED.toString());
        finish();
    }

    @Override
    public RegistrationHelper.Status getExpectedRegistrationStatus() {
        return RegistrationHelper.Status.EDITING_PHONE;
    }

    @Override
    public RegistrationHelper.Status getNextRegistrationStatus() {
        return RegistrationHelper.Status.EDITING_CONFIRMATION;
    }

    @Override
    public int getK2ID() {
        return R.string.k2_add_number_flow;
    }
}
