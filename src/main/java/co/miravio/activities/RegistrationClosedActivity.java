/*
 * Shows the registration-closed layout and opens JoinWaitlistActivity when its join button is
 * tapped. This screen is not finished, so it stays on the back stack beneath the waitlist screen.
 */
package co.miravio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.miravio.R;

/**
 * Shown when registration is closed for the day; the user can join the waitlist from here.
 */
public class RegistrationClosedActivity extends BaseZenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_closed);

        // findViewById must come after setContentView, or it returns null and setOnClickListener
        // throws.
        findViewById(R.id.registration_closed_join_waitlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegistrationClosedActivity.this, JoinWaitlistActivity.class));
            }
        });
    }
}
