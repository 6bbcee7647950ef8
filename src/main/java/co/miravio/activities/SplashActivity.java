/*
 * Routes app launch by asking RegistrationHelper for the registration screen that still applies,
 * with REGISTERED as the target status. It opens that screen, or the browser screen when none is
 * returned, then finishes so the splash screen is not kept on the back stack.
 */
package co.miravio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.miravio.helpers.RegistrationHelper;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Class registrationActivity = RegistrationHelper.getRegistrationActivityClass(
                this,
                RegistrationHelper.Status.REGISTERED
        );

        if(registrationActivity != null) {
            startRegistrationActivity(registrationActivity);
        } else {
            startActivity(new Intent(this, BrowserActivity.class));
        }

        finish();
    }

    private void startRegistrationActivity(Class registrationActivity) {
        startActivity(new Intent(this, registrationActivity));
    }
}
