/*
 * Runs the second step of the default-browser flow. It shows HTML-formatted instructions and
 * counts its start. On the setup button it opens the landing URL from resources as a VIEW intent,
 * then finishes.
 */
package co.miravio.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.miravio.R;
import co.miravio.utilities.ApiClient;

public class DefaultBrowserStep2 extends BaseZenActivity {
    public static final String TAG = DefaultBrowserStep2.class.getSimpleName();

    @Bind(R.id.default_browser_step_2_instructions)
    TextView instructionsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_browser_step_2);
        ButterKnife.bind(this);

        Spanned htmlSpanned = Html.fromHtml(getString(R.string.default_browser_instructions_2));
        instructionsTextView.setText(htmlSpanned);
    }

    @Override
    public void onStart() {
        super.onStart();
        ApiClient.count(this, new String[]{TAG, "start"});
    }

    @OnClick(R.id.default_browser_setup_button)
    public void onSetupClicked(View view) {
        ApiClient.count(this, new String[]{TAG, "click"});
        Intent zenMainIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.zen_landing_url)));

        // SINGLE_TOP together with CLEAR_TOP brings an existing instance of the handling activity
        // in the task to the front, clearing the activities above it, instead of stacking a new
        // one; finish then removes this step.
        zenMainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        zenMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(zenMainIntent);
        finish();
    }
}
