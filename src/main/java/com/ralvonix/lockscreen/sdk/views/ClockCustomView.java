/*
 * Lockscreen view that shows the current date and time as two localized text lines. It fills them
 * once when it is built and again on every handleBundle call, whatever the action or extras. A
 * receiver that forwards time-tick broadcasts therefore keeps it current.
 */
package com.ralvonix.lockscreen.sdk.views;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvonix.lockscreen.sdk.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Very simple {@link CustomLockscreenView} that displays a localized date and time.
 *
 */
public class ClockCustomView extends LinearLayout implements CustomLockscreenView {

    private TextView dateTextView;
    private TextView clockTextView;

    public ClockCustomView(Context context) {
        super(context);
        init(context);
    }

    public ClockCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClockCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.date_time_layout, this);
        dateTextView = (TextView) findViewById(R.id.date_text_view);
        clockTextView = (TextView) findViewById(R.id.clock_text_view);
        // Filling the lines at construction means the view is not empty before the first update.
        updateLocalizedDateAndTime(context);
    }

    @Override
    public void handleBundle(String action, Bundle extras) {
        updateLocalizedDateAndTime(getContext());
    }

    /***
     * Sets the TextViews for this CompositeView with localized formats
     */
    protected void updateLocalizedDateAndTime(Context context) {
        Date currentDate = new Date();
        // The time format follows the user's 12-hour or 24-hour setting for this context.
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // Shows the weekday and the date in the device locale, with no time part.
        dateTextView.setText(
                DateUtils.formatDateTime(context, currentDate.getTime(),
                        DateUtils.FORMAT_SHOW_WEEKDAY |
                                DateUtils.FORMAT_SHOW_DATE));
        clockTextView.setText(timeFormat.format(currentDate.getTime()));
    }

}
