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

import alberen.sdk.AdConfig2;
import alberen.sdk.AppInfo;
import alberen.sdk.ErrorLogger;
import alberen.sdk.AlberenAdSDK;

public class AlberenReceiver extends BroadcastReceiver {
    String logTag = "AlberenReceiver";

    @Override
    public void onReceive(final Context c, Intent intent) {
        try{
            if(intent.getAction().equals("android.intent.action.PHONE_STATE"))
            {
                if(AdConfig2.player != null){
                    AdConfig2.player.release();
                }
            }

            try{
                String savedPID = PreferenceManager.getDefaultSharedPreferences(c).getString("pID", "");
                if(savedPID.length() > 0) {
                    AdConfig2.publisherId = savedPID;
                }
            } catch (Exception e) {
            }

            if(AdConfig2.publisherId.length() < 1 )
                AdConfig2.publisherId = readPublisherId3(c);

            AdConfig2.appContext = c;
            if(AdConfig2.autoStartEnabled) {
                AdConfig2.resetState();
                final AlberenAdSDK b = new AlberenAdSDK();
                new Handler().postDelayed(new Thread() {
                    public void run() {
                        b.startSdk(c);
                    }
                }, 100);
            }
        }
        catch (Exception e) {
            ErrorLogger.logError(e.toString(), "onReceive()", "","", "", "", "AlberenReceiver", 0);
        }
    }
    private String readPublisherId3(Context c)
    {
        String PublisherIdContent = "";
        try{
            File mFile4 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File markerFile = new File(mFile4, AppInfo.toFileName(c.getPackageName()) + ".txt");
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
            ErrorLogger.logError(e.toString(), "readPublisherId()", "","", "", "", "AlberenReceiver", 0);
        }
        return PublisherIdContent.trim();
    }
}
