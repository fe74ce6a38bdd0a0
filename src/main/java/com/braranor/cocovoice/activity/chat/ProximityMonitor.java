/*
 * Watches the proximity sensor and passes its reading to a callback after filtering raw events in
 * two stages. The listener drops samples that arrive within cycle ms of the last accepted sample
 * and stores each accepted reading as lastValue. It then fires only if eventCycle ms have passed
 * since the last fired event and the reading moved by more than accuracy. Call start with a
 * callback to register and stop to unregister; without a proximity sensor neither touches the
 * sensor manager.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obrilia.android.util.AZusLog;

public class ProximityMonitor
{
  public static abstract interface ProximityCallback
  {
    public abstract void onProximityEvent(float value, float maxRange);
  }

  private int rate = 3;
  private int cycle = 100;
  private int eventCycle = 100;
  private float accuracy = 0.0F;

  private ProximityCallback callback = null;
  private long lastSampleTime = -1L;
  private long lastEventTime = -1L;
  /**
   * -999 marks no reading yet: getLastKnownValue reports it as "null", and the first real reading
   * differs from it by a wide margin, so that reading fires.
   */
  private float lastValue = -999.0F;
  private SensorManager sensorManager;
  private Sensor proximitySensor;
  private final SensorEventListener sensorListener = new SensorEventListener()
  {
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void onSensorChanged(SensorEvent event)
    {
      if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
        return;
      }
      long now = System.currentTimeMillis();
      if ((ProximityMonitor.this.lastSampleTime != -1L) && (now - ProximityMonitor.this.lastSampleTime <= ProximityMonitor.this.cycle)) {
        return;
      }
      ProximityMonitor.this.lastSampleTime = now;
      // The old value is read before overwriting so the change can be measured; lastValue updates
      // even when the event throttle below skips the callback.
      float oldValue = ProximityMonitor.this.lastValue;
      ProximityMonitor.this.lastValue = event.values[0];

      if ((ProximityMonitor.this.lastEventTime != -1L) && (now - ProximityMonitor.this.lastEventTime <= ProximityMonitor.this.eventCycle)) {
        return;
      }
      AZusLog.d("", "onProximityEvent Math.abs(m_value - lastValue)" + Math.abs(ProximityMonitor.this.lastValue - oldValue) + " m_value " + ProximityMonitor.this.lastValue);
      // With accuracy 0, a reading going from 5.0 to 0.0 differs by 5 and fires, while an
      // unchanged 5.0 does not.
      if (Math.abs(ProximityMonitor.this.lastValue - oldValue) > ProximityMonitor.this.accuracy) {
        ProximityMonitor.this.lastEventTime = now;
        if (ProximityMonitor.this.callback != null)
          ProximityMonitor.this.callback.onProximityEvent(ProximityMonitor.this.lastValue, event.sensor.getMaximumRange());
      }
    }
  };

  public ProximityMonitor(Context context) {
    sensorManager = ((SensorManager)context.getSystemService("sensor"));
    proximitySensor = sensorManager.getDefaultSensor(8);
  }

  public String getLastKnownValue() {
    if (lastValue == -999.0F)
      return "null";
    return String.valueOf(lastValue);
  }

  public void setRate(int rate) {
    this.rate = rate;
  }
  public int getRate() {
    return rate;
  }
  public void setCycle(int millis) {
    cycle = millis;
  }
  public int getCycle() {
    return cycle;
  }
  public void setEventCycle(int millis) {
    eventCycle = millis;
  }
  public int getEventCycle() {
    return eventCycle;
  }
  public void setAccuracy(float accuracy) {
    // Stored as a magnitude, so a negative threshold acts like its positive one.
    this.accuracy = Math.abs(accuracy);
  }
  public float getAccuracy() {
    return accuracy;
  }

  public boolean isReady() {
    return proximitySensor != null;
  }

  public void start(ProximityCallback cb) {
    if (!isReady())
      return;
    callback = cb;
    sensorManager.registerListener(sensorListener, proximitySensor, rate);
  }

  public void stop() {
    // Cleared before the ready check, so no callback is kept even when there is no sensor.
    callback = null;
    if (!isReady())
      return;
    sensorManager.unregisterListener(sensorListener);
  }
}
