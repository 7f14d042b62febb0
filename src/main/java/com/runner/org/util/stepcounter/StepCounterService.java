/*
 * Started service that counts steps. onCreate attaches a StepDetector to the default accelerometer
 * at game rate. Each detected step calls onStep, which adds one to StepDetector.CURRENT_SETP only
 * while StepDetector.isEdit is true. onDestroy detaches the detector.
 */
package com.runner.org.util.stepcounter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.runner.org.util.pedometer.StepListener;

/**
 * Counts steps while started: registers a StepDetector on the accelerometer and adds each step
 * to StepDetector.CURRENT_SETP while StepDetector.isEdit is true.
 */
public class StepCounterService extends Service implements StepListener {

	private SensorManager sensorManager;
	private StepDetector detector;

	@Override
	public void onCreate() {
		super.onCreate();
		detector = new StepDetector();
		detector.addStepListener(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer nothing is registered, and the count never changes.
		if (sensor != null) {
			sensorManager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(detector);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public void onStep() {
		// While counting is paused, steps are still detected but not added.
		if (StepDetector.isEdit) {
			StepDetector.CURRENT_SETP++;
		}
	}

	@Override
	public void passValue() {
	}
}
