package com.torteren.led.call.flash.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * This class can be used to implement an Accelerometer listener that detects if
 * the user shakes the Android device.
 */
public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;

    // notified when a shake is detected
    private ShakeListener listener;

    // time of the last movement fast enough to count towards a shake
    private long lastMotionTime;

    // last accepted sample
    private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
    private long lastSampleTime;

    // fast movements counted in the current period
    private int shakeCount = 0;

    // limit the number of notifications to 1 per second
    private long lastTriggerTime;

    /**
     * The accelerometer listener is only registered by start() and removed by stop(), so the
     * caller pairs them with its own lifecycle.
     */
    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void start(Context context) {
        // Registration only happens when the "shake" preference is on; a missing value counts as
        // on.
        if (sensorManager != null && SharedPrefs.getBoolean(context, "shake", true)) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long now = System.currentTimeMillis();

            // A shake needs its fast movements within 500 ms of each other; a longer pause starts
            // the count again from zero.
            if ((now - lastMotionTime) > 500) {
                // there has been some inactivity clear the count
                shakeCount = 0;
            }

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // ignore bogus readings
            if (Math.abs(x) > 100 || Math.abs(y) > 100 || Math.abs(z) > 100) {
                return;
            }

            // get the speed of movement
            if ((now - lastSampleTime) > 100) {
                // Only the change in x+y+z is used, so opposite changes on two axes cancel out.
                // The first reference sum is -3 from the initial values.
                float deltaX = Math.abs((x + y + z - lastX - lastY - lastZ));
                // For example, a change of 7 in 120 ms gives 7 / 120 * 10000 ≈ 583, which counts;
                // a change of 6 gives exactly 500, which does not.
                float speed = (deltaX / (now - lastSampleTime)) * 10000;
                if (speed > 500) {
                    shakeCount++;
                    // Three fast samples fire once, then at most once per second. The count is
                    // cleared, so the next trigger needs three more.
                    if ((shakeCount >= 3) && ((now - lastTriggerTime) > 1000)) {
                        lastTriggerTime = now;
                        shakeCount = 0;
                        if (listener != null) {
                            listener.onShake();
                        }
                    }

                    lastMotionTime = now;
                }

                lastSampleTime = now;
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
    }

    static public interface ShakeListener {

        public void onShake();
    }

}
