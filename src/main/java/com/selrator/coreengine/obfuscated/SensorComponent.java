/*
 * Base that keeps a context and an ISensorProvider for subclasses, stored as given without checks.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.sensor.listener.ISensorProvider;

abstract class SensorComponent<T> {
    protected Context context;
    ISensorProvider sensorProvider;

    protected SensorComponent(Context context, ISensorProvider provider) {
        this.context = context;
        this.sensorProvider = provider;
    }
}
