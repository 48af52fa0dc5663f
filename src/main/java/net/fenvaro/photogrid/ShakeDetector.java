/*
 * Turns accelerometer readings into shake callbacks. start registers for the default accelerometer
 * at UI rate and stop unregisters; while registered, each reading's acceleration magnitude is
 * measured in g. Readings above the threshold notify every listener, but only if the last shake
 * was more than a second earlier.
 */
package net.fenvaro.photogrid;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a shake, an acceleration above SHAKE_THRESHOLD g, to its listeners; shakes closer than
 * SHAKE_INTERVAL_MS to the last one are ignored.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_THRESHOLD = 2.5f;
	private static final long SHAKE_INTERVAL_MS = 1000;

	private final SensorManager mSensorManager;
	private final List<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	/**
	 * Starts at 0, so the first strong reading always passes the interval check.
	 */
	private long mLastShake;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		// Duplicates are refused, so a listener hears each shake once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterOnShakeListener(OnShakeListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer, start does nothing and no shake is ever reported.
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Gravity is included, so a device at rest reads about 1 g (0, 0, 9.81 gives 1.0); a shake
		// needs more than 2.5 g, about 24.5 m/s².
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (g > SHAKE_THRESHOLD && now - mLastShake > SHAKE_INTERVAL_MS) {
			mLastShake = now;
			// Iterating a copy lets a listener unregister inside onShake without breaking the
			// loop.
			for (OnShakeListener listener : new ArrayList<OnShakeListener>(mListeners)) {
				listener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
