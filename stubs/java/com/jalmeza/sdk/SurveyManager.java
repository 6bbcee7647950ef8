/*
 * Stand-in for the entry point of the "Brilliant" NPS survey SDK (com.jalmeza.sdk), which no
 * registry serves. Only the members this project calls. It needs no survey server: init() sets
 * it up on the device, showSurvey() starts the SDK's survey screen (com.jalmeza.sdk
 * .BrilliantActivity, which answers request code 1234), and the screen keeps its answers here.
 */
package com.jalmeza.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.jalmeza.sdk.exceptions.InvalidParameterException;
import com.jalmeza.sdk.exceptions.UnintializedException;

public class SurveyManager {

    public static final int SURVEY_REQUEST_CODE = 1234;
    private static final String SURVEY_ACTIVITY = "com.jalmeza.sdk.BrilliantActivity";

    private static volatile SurveyManager instance;

    private final Context context;
    private SurveyExtras surveyExtras = new SurveyExtras();

    private SurveyManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static synchronized void init(Context context, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            throw new InvalidParameterException("A device id is needed");
        }
        if (instance == null) {
            instance = new SurveyManager(context);
        }
    }

    public static SurveyManager getInstance() {
        SurveyManager manager = instance;
        if (manager == null) {
            throw new UnintializedException("SurveyManager.init was not called");
        }
        return manager;
    }

    /** Starts a fresh survey for the given key; the result comes to the activity's onActivityResult. */
    public void showSurvey(FragmentActivity activity, String surveyKey) {
        surveyExtras = new SurveyExtras();
        Intent intent = new Intent().setClassName(activity, SURVEY_ACTIVITY);
        activity.startActivityForResult(intent, SURVEY_REQUEST_CODE);
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public SurveyExtras getSurveyExtras() {
        return surveyExtras;
    }

    public void saveSurveyState() {
        context.getSharedPreferences("brilliant_survey", Context.MODE_PRIVATE).edit()
                .putLong("last_survey_time", surveyExtras.getLastSurveyTime())
                .apply();
    }

    /** Opens the app's store page, in the store app when there is one, else in the browser. */
    public void launchRateApp(Activity activity) {
        String packageName = context.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
