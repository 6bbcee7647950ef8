/*
 * Handles each broadcast it receives by refreshing the shared SdkConfig and, when auto start is
 * on, launching a fresh AlberenAdSDK. A phone-state broadcast first releases the shared audio
 * player. The publisher ID comes from shared preferences, or, if still empty, from a file in the
 * public Downloads folder. Any failure goes to ErrorReporter instead of escaping.
 */
package com.alberen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import alberen.sdk.SdkConfig;
import alberen.sdk.AppInfo;
import alberen.sdk.ErrorReporter;
import alberen.sdk.AlberenAdSDK;

public class AlberenReceiver extends BroadcastReceiver {
    String logTag = "AlberenReceiver";

    @Override
    public void onReceive(final Context c, Intent intent) {
        try{
            if(intent.getAction().equals("android.intent.action.PHONE_STATE"))
            {
                // Only phone-state broadcasts release the player; every action then continues into
                // the setup below.
                if(SdkConfig.audioPlayer != null){
                    SdkConfig.audioPlayer.release();
                }
            }

            try{
                String savedPID = PreferenceManager.getDefaultSharedPreferences(c).getString("pID", "");
                // An empty saved value keeps the current publisher ID, and preference errors are
                // silently skipped.
                if(savedPID.length() > 0) {
                    SdkConfig.publisherId = savedPID;
                }
            } catch (Exception e) {
            }

            if(SdkConfig.publisherId.length() < 1 )
                SdkConfig.publisherId = readPublisherId3(c);

            // The ID and context are stored before the delayed start, so both are set when
            // startSdk runs.
            SdkConfig.context = c;
            if(SdkConfig.autoStartEnabled) {
                SdkConfig.resetState();
                final AlberenAdSDK b = new AlberenAdSDK();
                // The Thread is used only as a Runnable: the Handler runs run() on this thread's
                // looper 100 ms later and never starts a new thread.
                new Handler().postDelayed(new Thread() {
                    public void run() {
                        b.startSdk(c);
                    }
                }, 100);
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e.toString(), "onReceive()", "","", "", "", "AlberenReceiver", 0);
        }
    }
    private String readPublisherId3(Context c)
    {
        String PublisherIdContent = "";
        try{
            File mFile4 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The file name is the hash key of this package name plus .txt.
            File markerFile = new File(mFile4, AppInfo.hashKey(c.getPackageName()) + ".txt");
            if (!markerFile.exists()) {
                return PublisherIdContent;
            } else{
                StringBuilder text = new StringBuilder();
                BufferedReader br;
                try {
                    br = new BufferedReader(new FileReader(markerFile));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }

                    br.close();
                } catch (FileNotFoundException e) {
                    return PublisherIdContent;
                } catch (IOException e) {
                    return PublisherIdContent;
                }

                PublisherIdContent = text.toString();
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e.toString(), "readPublisherId()", "","", "", "", "AlberenReceiver", 0);
        }
        // Each line gets a newline appended, and trim drops the last one: a file holding the line
        // abc yields abc. A missing or unreadable file yields an empty string.
        return PublisherIdContent.trim();
    }
}
