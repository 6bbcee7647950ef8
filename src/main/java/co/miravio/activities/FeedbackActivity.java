/*
 * Lets the user type a feedback message and hand it to an e-mail app through a system chooser,
 * optionally attaching a screenshot. onCreate shows a preview of the screenshot taken from the
 * launching intent, or hides the attach option when there is none. The menu's submit item builds
 * the send intent. Any return from the chooser thanks the user and closes the screen.
 */
package co.miravio.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import co.miravio.R;
import co.miravio.helpers.DownloadHelper;
import co.miravio.helpers.FeedbackHelper;
import co.miravio.helpers.LocaleHelper;

/**
 * The sole job of this activity is to allow users to send feedback by e-mail.
 */
public class FeedbackActivity extends BaseZenActivity {

    /**
     * Matched in onActivityResult to recognise the return from the e-mail chooser started in
     * onFeedbackSubmitClicked.
     */
    private static final int INTENT_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        // Must follow setContentView because it looks up the checkbox, preview and wrapper views
        // by id.
        setScreenshotPreview();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.feedback_menu, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        // The toolbar home (up) arrow behaves like the back button, the submit item sends the
        // feedback, and any other item is left to the base class.
        switch (item.getItemId()) {

            case android.R.id.home:
                goBack();

                result = true;

                break;

            case R.id.submit_feedback:

                onFeedbackSubmitClicked();

                result = true;

                break;

            default:

                result = super.onOptionsItemSelected(item);

        }

        return result;

    }

    private void goBack() {

        onBackPressed();

    }

    private void setScreenshotPreview() {

        CheckBox includeScreenshotCheckBox = (CheckBox) findViewById(R.id.include_screenshot);

        ImageView preview = (ImageView) findViewById(R.id.screenshot_preview);

        LinearLayout checkboxWrapper = (LinearLayout) findViewById(R.id.include_screenshot_checkbox_wrapper);

        Bitmap previewImage = FeedbackHelper.getScreenshotPreview(getIntent());

        // With no preview the checkbox is unchecked and its wrapper hidden, so the user cannot
        // tick it and onFeedbackSubmitClicked never attaches a file.
        if (previewImage == null) {

            includeScreenshotCheckBox.setChecked(false);
            checkboxWrapper.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);

        } else {

            checkboxWrapper.setVisibility(View.VISIBLE);
            includeScreenshotCheckBox.setChecked(true);
            preview.setVisibility(View.VISIBLE);
            preview.setImageBitmap(previewImage);

        }

    }

    private void onFeedbackSubmitClicked() {

        EditText feedbackText = (EditText) findViewById(R.id.feedback_edit_text);

        // TextUtils.isEmpty only tests for zero length, so a message of spaces alone still goes
        // through.
        if (TextUtils.isEmpty(feedbackText.getText())) {

            Toast.makeText(this, getString(R.string.please_include_a_message), Toast.LENGTH_SHORT).show();

        } else {

            String feedback = FeedbackHelper.buildFeedBackString(feedbackText.getText().toString(), this);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
            // The subject is three values joined by single spaces: the app name, the feedback
            // string and the user's country.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s %s", getString(R.string.app_name), getString(R.string.feedback), LocaleHelper.getCountry(this)));
            sendIntent.putExtra(Intent.EXTRA_TEXT, feedback);

            CheckBox includeScreenshot = (CheckBox) findViewById(R.id.include_screenshot);

            // The attachment path comes from the "screenshot" extra of the launching intent; the
            // box can only be checked when a preview was found.
            if (includeScreenshot.isChecked()) {

                // A file:// address may not leave the app from Android 7; the file provider serves it.
                sendIntent.putExtra(Intent.EXTRA_STREAM, DownloadHelper.getContentUri(this, new File(getIntent().getStringExtra("screenshot"))));
                // Lets the receiving mail app open the content URI; without it the attachment
                // could not be read.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            }

            // If no app can take the chooser intent, a toast is shown and the user stays on the
            // screen with the message intact.
            try {

                startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.send_email)), INTENT_REQUEST_CODE);

            } catch (ActivityNotFoundException ignored) {

                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();

            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result code counts as sent, including a cancelled chooser, so the user is always
        // thanked and taken back.
        if (requestCode == INTENT_REQUEST_CODE) {

            Toast.makeText(this, getString(R.string.thanks_for_feedback), Toast.LENGTH_SHORT).show();

            goBack();

        }

    }

}
