package com.alberen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import alberen.sdk.AlberenAdSDK;
import alberen.sdk.DisplayAds;
import alberen.sdk.SdkConfig;

/**
 * The "shake for an ad" service that AlberenAdSDK starts when the shake ad is on: a firm shake of
 * the device opens the full-screen ad of the current zone, when one is ready.
 */
public class AdService extends Service implements SensorEventListener {

	private static final float SHAKE_G = 2.5f;
	private static final long SHAKE_GAP_MS = 5000;
	private SensorManager sensorManager;
	private long lastShakeAt = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (Math.sqrt(x * x + y * y + z * z) < SHAKE_G || now - lastShakeAt < SHAKE_GAP_MS) {
			return;
		}
		lastShakeAt = now;
		final String zoneId = SdkConfig.currentZone;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (new AlberenAdSDK().isAdReady2(zoneId, AdService.this, "", "mid")) {
					Intent intent = new Intent(AdService.this, DisplayAds.class);
					intent.putExtra("zoneId", zoneId);
					intent.putExtra("adLocation", "mid");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}).start();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
