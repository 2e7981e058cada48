/*
 * Listens to the device's default proximity sensor and tracks whether something is near, telling
 * the given Handler about each change with a PROXIMITY_CHANGE message. The constructor looks up
 * the sensor and its threshold, start and stop register and unregister the listener, and isClose
 * returns the last state. Exceptions and errors from the sensor service are swallowed.
 */
package com.tencent.open.agent.voice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

public class ProximitySensor implements SensorEventListener {
    private Context mContext;
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean close;
    private float farValue;

    private Handler mHandler;
    public static final int PROXIMITY_CHANGE = 2449;

    public ProximitySensor(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        // Both arguments are required, and a null one throws IllegalArgumentException before any
        // sensor lookup.
        if (null == mContext || null == mHandler) {
            throw new IllegalArgumentException();
        }
        init();
    }

    private void init() {
        try {
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (null != sensor) {
                farValue = sensor.getMaximumRange(); // 获取到临界值
            }
            // The threshold is the sensor's maximum range, capped at 10; with a range of 5, a
            // reading of 0 counts as close and a reading of 5 as far.
            if (farValue > 10F) {
                farValue = 10F;
            }
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    public void start() {
        // 注册状态改变监听
        try {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    public void stop() {
        try {
            this.sensorManager.unregisterListener(this);
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    public boolean isClose() {
        return close;
    }

    @Override
    public void onAccuracyChanged(Sensor s, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            boolean cur_status = event.values[0] < farValue;
            // A message is sent only when the near/far state flips, not for every reading.
            if (close != cur_status) {
                close = event.values[0] < farValue;
                infoProximityChange();
            }
        }
    }

    private void infoProximityChange() {
        Message msg = Message.obtain();
        msg.what = PROXIMITY_CHANGE;
        // dispatchMessage handles the message at once on the thread that delivered the sensor
        // event, instead of queuing it.
        mHandler.dispatchMessage(msg);
    }
}
