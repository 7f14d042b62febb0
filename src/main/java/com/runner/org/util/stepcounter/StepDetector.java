package com.runner.org.util.stepcounter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.runner.org.util.pedometer.StepListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects steps from accelerometer events: a step is a rise of the acceleration magnitude above
 * HIGH after it has fallen below LOW, at least MIN_INTERVAL_NS after the previous step. Each step
 * is told to the registered StepListeners.
 */
public class StepDetector implements SensorEventListener {

	/** Steps counted in the current run. */
	public static int CURRENT_SETP = 0;
	/** Steps are counted only while this is true (running, not paused). */
	public static boolean isEdit = false;

	private static final float HIGH = 11.5f; // m/s², about 1.17 g
	private static final float LOW = 9.0f;
	private static final long MIN_INTERVAL_NS = 250000000L;

	private final List<StepListener> listeners = new ArrayList<StepListener>();
	private boolean armed = true;
	private long lastStepTime;

	/**
	 * Resets the count; isEdit then tells whether counting goes on.
	 */
	public static void clearStep(boolean isEdit) {
		CURRENT_SETP = 0;
		StepDetector.isEdit = isEdit;
	}

	public void addStepListener(StepListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		if (armed && magnitude > HIGH) {
			armed = false;
			if (lastStepTime == 0 || event.timestamp - lastStepTime >= MIN_INTERVAL_NS) {
				lastStepTime = event.timestamp;
				for (StepListener listener : listeners) {
					listener.onStep();
				}
			}
		} else if (!armed && magnitude < LOW) {
			armed = true;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
