package co.miravio.activities;

import android.os.Bundle;

import co.miravio.R;
import co.miravio.utilities.ApiClient;

/**
 * The Duplicate Browser Instance Activity is a place holder Activity displayed only when the user
 * tries to open two instances of the Browser on the same device.
 */
public class DuplicateBrowserInstanceActivity extends BaseZenActivity {

    @SuppressWarnings("unused")
    private static final String TAG = DuplicateBrowserInstanceActivity.class.getSimpleName();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_instance);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports that the duplicate instance screen was viewed, under the blocked version and
        // multi instance keys.
        int[] keys = new int[]{R.string.k2_version_blocked, R.string.k3_multi_instance_blocked, R.string.k4_view};
        ApiClient.count(this, keys);
    }

    @Override
    public void onBackPressed() {
        // Same as the default back behaviour.
        super.onBackPressed();
    }

}
