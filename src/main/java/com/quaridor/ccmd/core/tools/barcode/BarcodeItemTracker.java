/*
 * Passes each barcode that the vision detector starts tracking on to a listener. Later updates to
 * that barcode, and its disappearance, are not reported.
 */
package com.quaridor.ccmd.core.tools.barcode;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one barcode the detector found and tells the listener when it first appears.
 */
public class BarcodeItemTracker extends Tracker<Barcode> {

    public interface BarcodeListener {
        void onBarcodeDetected(Barcode barcode);
    }

    private final BarcodeListener listener;

    public BarcodeItemTracker(BarcodeListener listener) {
        this.listener = listener;
    }

    /**
     * The tracking id is dropped; only the barcode reaches the listener.
     */
    @Override
    public void onNewItem(int id, Barcode item) {
        listener.onBarcodeDetected(item);
    }
}
