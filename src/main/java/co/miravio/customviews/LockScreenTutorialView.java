/*
 * A lock-screen view for the lockscreen SDK that inflates a tutorial layout, shows HTML-formatted
 * tutorial text and fills in the current date and time in the device's local format. All three
 * constructors run init, which must look up the two text views before updateLocalizedDateAndTime
 * writes to them. Each handleBundle call refreshes the date and time, whatever the action or
 * bundle.
 */
package co.miravio.customviews;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.miravio.R;

import com.ralvonix.lockscreen.sdk.views.CustomLockscreenView;

import java.text.DateFormat;
import java.util.Date;

public class LockScreenTutorialView extends LinearLayout implements CustomLockscreenView {

    private TextView   dateTextView;
    private TextView   clockTextView;

    public LockScreenTutorialView(Context context) {
        super(context);
        init(context);
    }

    public LockScreenTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LockScreenTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        inflate(context, R.layout.lockscreen_tutorial_view, this);
        dateTextView       = (TextView) findViewById(R.id.date_text_view);
        clockTextView      = (TextView) findViewById(R.id.clock_text_view);
        TextView tutorialText = (TextView) findViewById(R.id.tutorial_text);

        // Html.fromHtml turns markup in the string resource into styled text.
        tutorialText.setText(Html.fromHtml(context.getString(R.string.browser_lockscreen_tutorail_text)));
        updateLocalizedDateAndTime(context);
    }

    protected void updateLocalizedDateAndTime(Context context) {
        Date date = new Date();
        // The time format follows the user's 12- or 24-hour setting; the date line shows the
        // weekday and the date.
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        dateTextView.setText(DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        clockTextView.setText(timeFormat.format(date.getTime()));
    }

    @Override
    public void handleBundle(String action, Bundle bundle) {
        updateLocalizedDateAndTime(getContext());
    }
}
