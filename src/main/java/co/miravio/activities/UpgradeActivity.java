/*
 * Shows a single screen whose only action hands the user to VersionHelper.update; nothing here
 * finishes the activity or lets the user past it.
 */
package co.miravio.activities;

import android.os.Bundle;
import android.view.View;

import co.miravio.R;
import co.miravio.helpers.VersionHelper;

/**
 * Shown when this version is blocked: the browser can't be used until the app is updated from the
 * store.
 */
public class UpgradeActivity extends BaseZenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        findViewById(R.id.upgrade_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VersionHelper.update(UpgradeActivity.this);
            }
        });
    }
}
