/*
 * Base for detectors fed samples of type T: detect judges one sample, and getIntent gives the
 * broadcast to send.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.Intent;

public abstract class BaseDriveDetector<T> {
    protected Context context;

    public BaseDriveDetector(Context context) {
        this.context = context;
    }

    public abstract boolean detect(T sample);

    public abstract Intent getIntent();
}
