/*
 * A MultiProcessor factory that gives each new barcode its own tracker. All trackers share one
 * listener, so that listener hears of every newly seen barcode.
 */
package com.quaridor.ccmd.core.tools.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a BarcodeItemTracker for each barcode the detector's MultiProcessor sees.
 */
public class BarcodeTracker implements MultiProcessor.Factory<Barcode> {

    private final BarcodeItemTracker.BarcodeListener listener;

    public BarcodeTracker(BarcodeItemTracker.BarcodeListener listener) {
        this.listener = listener;
    }

    /**
     * The barcode argument is not used here; the tracker learns of it only through onNewItem.
     */
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeItemTracker(listener);
    }
}
