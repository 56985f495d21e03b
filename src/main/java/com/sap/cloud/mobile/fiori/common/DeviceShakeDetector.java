/*
 * Estimates whether the device is being shaken, using the linear acceleration sensor. Callers pair
 * startListening and stopListening to register and unregister one shared listener. Each sensor
 * event clamps the three axis readings into mAcceleration and integrates them into damped velocity
 * and position arrays. isStable reads only the latest clamped acceleration, so its answer reflects
 * the most recent event.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.core.content.ContextCompat;

public class DeviceShakeDetector {

    /**
     * Each axis reading is clamped to plus or minus this value before it is stored.
     */
    private static final float MAX_ACC = 5.0f;
    private static final float MAX_POS_SHIFT = 100.0f;
    /**
     * Converts the nanosecond sensor timestamps to seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * isStable compares the length of the acceleration vector against this value. For example,
     * readings of (0.1, 0.1, 0.1) give about 0.173, which counts as stable, while (0.1, 0.1, 0.2)
     * give about 0.245, which does not.
     */
    private static final double SHAKE_THRESHOLD = 0.18;
    private final float[] velocity = new float[3];
    private final float[] position = new float[3];
    private final double[] mAcceleration = new double[3];
    private final SensorEventListener mSensorEventListener;
    /**
     * Timestamp of the previous event in nanoseconds. Zero means no event has been seen yet, so
     * the first event only seeds the state.
     */
    private long timestamp = 0;

    // These values are for our shake detection.
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    public DeviceShakeDetector(Context context) {
        mSensorManager = ContextCompat.getSystemService(context, SensorManager.class);
        if (mSensorManager != null) {
            // If no sensor manager is available, this stays unset, and startListening and
            // stopListening then do nothing.
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        }

        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (timestamp != 0) {
                    mAcceleration[0] = rangeValue(event.values[0], -MAX_ACC, MAX_ACC);
                    mAcceleration[1] = rangeValue(event.values[1], -MAX_ACC, MAX_ACC);
                    mAcceleration[2] = rangeValue(event.values[2], -MAX_ACC, MAX_ACC);

                    // Seconds since the previous event. For example, events 20,000,000 ns apart
                    // give dt = 0.02.
                    final float dt = (event.timestamp - timestamp) * NS2S;

                    for (int index = 0; index < 3; ++index) {
                        // Velocity gains acceleration times dt and loses a fifth of itself on each
                        // event, so it decays toward zero once acceleration stops.
                        velocity[index] += (mAcceleration[index] * dt - velocity[index] * 0.2f);
                        velocity[index] = fixNanOrInfinite(velocity[index]);
                        // Position decays by a tenth on each event and is clamped to plus or minus
                        // MAX_POS_SHIFT, so it stays bounded.
                        position[index] += velocity[index] * 10000 * dt - position[index] * 0.1f;
                        position[index] = rangeValue(position[index], -MAX_POS_SHIFT, MAX_POS_SHIFT);
                    }
                } else {
                    // The first event has no previous timestamp to form a dt, so the integrated
                    // state is zeroed and only the acceleration is recorded.
                    velocity[0] = velocity[1] = velocity[2] = 0f;
                    position[0] = position[1] = position[2] = 0f;
                    mAcceleration[0] = rangeValue(event.values[0], -MAX_ACC, MAX_ACC);
                    mAcceleration[1] = rangeValue(event.values[1], -MAX_ACC, MAX_ACC);
                    mAcceleration[2] = rangeValue(event.values[2], -MAX_ACC, MAX_ACC);
                }

                timestamp = event.timestamp;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    private static float rangeValue(float value, float mini, float max) {
        if (value > max) {
            return max;
        }
        // Clamps the value into the range from mini to max. For example, with MAX_ACC, 7.2 gives
        // 5.0 and -9 gives -5.0.
        return Math.max(value, mini);
    }

    private static float fixNanOrInfinite(float value) {
        return Float.isNaN(value) || Float.isInfinite(value) ? 0.0f : value;
    }

    public void stopListening() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    public void startListening() {
        if (mSensorManager != null) {
            // Asks for the fastest delivery rate the sensor offers.
            mSensorManager.registerListener(mSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    public boolean isStable() {
        double len2 = mAcceleration[0] * mAcceleration[0] + mAcceleration[1] * mAcceleration[1] + mAcceleration[2] * mAcceleration[2];
        return Math.sqrt(len2) <= SHAKE_THRESHOLD;
    }
}
