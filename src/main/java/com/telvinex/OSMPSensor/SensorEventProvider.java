/*
 * Declares a sensor event source that listeners register with and that is started and stopped.
 */
package com.telvinex.OSMPSensor;

import android.hardware.SensorEventListener;

public interface SensorEventProvider {
    public void registerListener(SensorEventListener listener);
    public void unregisterListener(SensorEventListener listener);
    public void start();
    public void stop();
}
