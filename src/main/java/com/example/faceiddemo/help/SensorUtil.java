/*
 * Tracks the phone's y-axis acceleration so callers can tell whether it is held upright. It
 * registers with the accelerometer in the constructor and keeps the latest y reading in Y.
 * release() must be called to unregister.
 */
package com.example.faceiddemo.help;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorUtil implements SensorEventListener {

	/**
	 * The latest y acceleration in m/s². It is 0 until the first event arrives.
	 */
	public float Y;
	private SensorManager mSensorManager;

	public SensorUtil(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Y = event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public boolean isVertical() {
		// Held upright, y reads about 9.8, which passes. A tilt that gives 3 does not.
		return Y >= 8;
	}

	public void release() {
		mSensorManager.unregisterListener(this);
	}
}
