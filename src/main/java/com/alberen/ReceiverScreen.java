/*
 * Handles each broadcast it receives by loading the publisher ID into SdkConfig and, when auto
 * start is on, launching a fresh AlberenAdSDK 100 ms later. After that setup, package install, add
 * and remove broadcasts are also recorded in AdDatabase, keyed by package name. The publisher ID
 * comes from shared preferences, or, if still empty, from a file in the public Downloads folder
 * named after this package's hash key. Errors are sent to ErrorReporter rather than thrown.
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
import alberen.sdk.AdDatabase;
import alberen.sdk.AppInfo;
import alberen.sdk.ErrorReporter;
import alberen.sdk.AlberenAdSDK;

public class ReceiverScreen extends BroadcastReceiver {
    
	@Override
	public void onReceive(final Context c, Intent intent) {
		try
		{
			try
			{
				String savedPID = PreferenceManager.getDefaultSharedPreferences(c).getString("pID", "");
				// An empty saved value keeps the current ID, and a preference failure is reported
				// but does not stop the steps below.
				if(savedPID.length() > 0)
					SdkConfig.publisherId = savedPID;
			}catch (Exception e) {
				ErrorReporter.report(e.toString(), "onReceive()", "","", "", "", "ReceiverScreen", 0);
			}
			
			if(SdkConfig.publisherId.length() < 1 )
			SdkConfig.publisherId = readPublisherId2(c);
			SdkConfig.context = c;
			// The SDK starts for every action, before the package branches run.
			if(SdkConfig.autoStartEnabled)
			{
			
				SdkConfig.resetState();
				final AlberenAdSDK b = new AlberenAdSDK();
				// The Thread is only a Runnable here: the Handler runs it on the receiving
				// thread's looper after 100 ms.
				new Handler().postDelayed(new Thread() {
				     public void run() {
				    	 b.startSdk(c);
				     }
				    }, 100);
			}
			
			if(intent.getAction().equals("android.intent.action.PACKAGE_INSTALL"))
			{
		        // The intent data has the form package:com.example.app, and removing the prefix
		        // leaves com.example.app.
		        String packageName = intent.getData().toString().replace("package:", "");

		        // The event value is the current millisecond count followed by ||ADD; install and
		        // added actions both record ADD, while removal records Removed.
		        AdDatabase.getInstance().recordPackageEvent(c,packageName,System.currentTimeMillis()+"||ADD","true");
		    }
			else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
			{
				String packageName = intent.getData().toString().replace("package:", "");

		        AdDatabase.getInstance().recordPackageEvent(c,packageName,System.currentTimeMillis()+"||Removed","true");
			}
			else if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
			{
				String packageName = intent.getData().toString().replace("package:", "");

				AdDatabase.getInstance().recordPackageEvent(c,packageName,System.currentTimeMillis()+"||ADD","true");
			}
			
			
				
		}
		catch (Exception e) {
			ErrorReporter.report(e.toString(), "onReceive()", "","", "", "", "ReceiverScreen", 0);
		}
	}
	private String readPublisherId2(Context c)
	{
		String PublisherIdContent = "";
		try
		{
			File mFile4 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		    File markerFile = new File(mFile4, AppInfo.hashKey(c.getPackageName()) + ".txt");
		    if (!markerFile.exists()) {
		        return PublisherIdContent;
		    }
		    else
		    {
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
			ErrorReporter.report(e.toString(), "readPublisherId()", "","", "", "", "ReceiverScreen", 0);
		}
		// Appending a newline per line and trimming means a one-line file gives that line alone; a
		// missing or unreadable file gives an empty string.
		return PublisherIdContent.trim();
		
	}
}
