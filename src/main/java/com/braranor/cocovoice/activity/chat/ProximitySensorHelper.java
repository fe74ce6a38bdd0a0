/*
 * Wraps the device's default proximity sensor and forwards its readings to one ProximityListener.
 * startListening registers an internal SensorEventListener only when a sensor exists. Each reading
 * must then pass two time gates and a change threshold before the listener gets the value and the
 * sensor's maximum range. stopListening clears the listener and unregisters.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obrilia.android.util.AZusLog;

public class ProximitySensorHelper {
	public static interface ProximityListener {
		public void onProximityChanged(float eventValue, float sensorMaxRange);
	}

	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;

	private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
	private int timeoutMs = 100;
	private int minIntervalMs = 100;
	private float threshold = 0.0f;

	private ProximityListener listener = null;

	/**
	 * Both timestamps start at -1, so the first event always passes both time gates.
	 */
	private long lastEventTime = -1;
	private long lastTriggerTime = -1;
	/**
	 * Starting far below real readings makes the first accepted event exceed a small threshold,
	 * e.g. a reading of 5 gives |5 - (-999)| = 1004.
	 */
	private float lastValue = -999.0f;

	public ProximitySensorHelper(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	public void setThreshold(float threshold) {
		// Stored as an absolute value, so -2 and 2 both require a change of more than 2 to notify.
		this.threshold = Math.abs(threshold);
	}

	public boolean isAvailable() {
		return proximitySensor != null;
	}

	public void startListening(ProximityListener l) {
		if (isAvailable()) {
			this.listener = l;
			sensorManager.registerListener(sensorListener, proximitySensor, sensorDelay);
		}
	}

	public void stopListening() {
		this.listener = null;
		if (isAvailable()) {
			sensorManager.unregisterListener(sensorListener);
		}

	}

	private final SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
				return;
			}

			final long now = System.currentTimeMillis();
			// Events within timeoutMs of the last accepted one are dropped entirely and never
			// update lastValue; accepted events update it even when the trigger gate below rejects
			// them.
			if (lastEventTime == -1 || now - lastEventTime > timeoutMs) {
				lastEventTime = now;

				final float oldValue = lastValue;
				lastValue = event.values[0];

				if (lastTriggerTime == -1 || now - lastTriggerTime > minIntervalMs) {
					AZusLog.d("", "onProximityEvent Math.abs(m_value - lastValue)" + Math.abs(lastValue - oldValue) + " m_value " + lastValue);
					if (Math.abs(lastValue - oldValue) > threshold) {
						lastTriggerTime = now;

						if (listener != null)
							listener.onProximityChanged(lastValue, event.sensor.getMaximumRange());
					}
				}
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

}
