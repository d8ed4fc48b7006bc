/*
 * Scans a barcode with the camera and returns it to the calling activity as its result. onCreate
 * builds the camera source when the camera permission is already granted, and asks for it
 * otherwise. onRequestPermissionsResult builds the source once the permission is granted, and
 * shows a dialog that closes the screen when it is denied. onResume starts the preview through
 * startCameraIfReady, onPause stops it and onDestroy releases it. The first barcode reported by
 * the tracker is put into the result intent and the activity finishes. The shared cameraSource
 * field stays null until a source is built, and goes back to null if starting the preview fails.
 */
package com.quaridor.ccmd.core.tools.barcode;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quaridor.ccmd.core.tools.barcode.camera.BarcodeCameraSource;

import com.quaridor.ccmd.core.tools.barcode.camera.CameraSourcePreview;
import com.quaridor.frn.android.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public final class BarcodeCaptureActivity extends AppCompatActivity implements BarcodeItemTracker.BarcodeListener {

    private CameraSourcePreview cameraSourcePreview;
    /**
     * Null until startCameraSource runs; startCameraIfReady only starts the preview while this is
     * non-null.
     */
    private BarcodeCameraSource cameraSource;

    private View whiteOverlay;
    private View flashToggleButton;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.barcode_capture);

        cameraSourcePreview = (CameraSourcePreview) findViewById(R.id.preview);

        whiteOverlay = (View) findViewById(R.id.white_overlay);

        flashToggleButton = (View) findViewById(R.id.flash_toggle_button);
        flashToggleButton.setOnClickListener(torchToggleListener);

        // The first scan uses continuous autofocus with the flash off; the torch button can turn
        // the flash on later.
        boolean autoFocus = true;
        boolean useFlash = false;

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // When the permission is already granted the source is only built here; the preview starts
        // in onResume, which runs after onCreate.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            startCameraSource(autoFocus, useFlash);
        } else {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        String[] permissions = new String[1];
        final String TAG = "Barcode-reader";
        if (Integer.parseInt("0") == 0) {
            Log.w(TAG, "Camera permission is not granted. Requesting permission");
            permissions[0] = android.Manifest.permission.CAMERA;
        }

        // Request code 2 must match the check in onRequestPermissionsResult, or the answer is
        // logged as unexpected and ignored.
        ActivityCompat.requestPermissions(this, permissions, 2);
    }

    /**
     * Switches only between the "off" and "torch" modes; any other flash mode is left unchanged,
     * and nothing happens before a source exists.
     */
    View.OnClickListener torchToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (cameraSource != null) {
                if (cameraSource.getFlashMode().equalsIgnoreCase("off")) {
                    cameraSource.setFlashMode("torch");
                }
                else if(cameraSource.getFlashMode().equalsIgnoreCase("torch")) {
                    cameraSource.setFlashMode("off");
                }
            }
        }
    };

    /**
     * Builds the detector and the camera source but does not open the camera; startCameraIfReady
     * starts the preview. Each parseInt check compares 0 with 0, so every branch guarded by == 0
     * runs and every branch guarded by != 0 is skipped.
     */
    private void startCameraSource(boolean autoFocus, boolean useFlash) {
        final String TAG = "Barcode-reader";
        Context context = getApplicationContext();
        BarcodeDetector barcode = null;
        if (Integer.parseInt("0") == 0) {
            barcode = new BarcodeDetector.Builder(context).build();
        }
        BarcodeTracker barcodeFactory = null;
        if (Integer.parseInt("0") == 0) {
            barcodeFactory = new BarcodeTracker(this);
        }
        if (Integer.parseInt("0") == 0) {
            // MultiProcessor asks the factory for one tracker per detected barcode, which is how
            // detections reach onBarcodeDetected.
            barcode.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());
        }
        // A detector that is not yet operational is still used to build the source; the storage
        // check below only adds a log line.
        if (!barcode.isOperational()) {
            boolean hasLowStorage = false;
            if (Integer.parseInt("0") != 0) {
                hasLowStorage = true;
            } else {
                Log.w(TAG, "Detector dependencies are not yet available.");
            }
            IntentFilter lowstorageFilter = null;
            if (Integer.parseInt("0") == 0) {
                lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            }
            // With a null receiver this registers nothing and returns the current sticky
            // low-storage broadcast, which is non-null only while storage is low.
            Intent hasLowStorageIntent = registerReceiver(null, lowstorageFilter);
            if (hasLowStorageIntent != null) {
                hasLowStorage = true;
            }

            if (hasLowStorage) {
                Log.w(TAG, "Barcode detector dependencies cannot be downloaded due to low device storage");
            }
        }
        BarcodeCameraSource.Builder builder = null;
        if (Integer.parseInt("0") == 0) {
            builder = new BarcodeCameraSource.Builder(getApplicationContext(), barcode);
        }
        if (Integer.parseInt("0") == 0) {
            builder = builder.setFacing(0);
        }
        float DesiredCameraFPS = 1;
        if (Integer.parseInt("0") == 0) {
            // The requested frame rate ends up as 30 fps, with a requested preview size of 600 by
            // 500.
            DesiredCameraFPS = 30;
            builder = builder.setRequestedPreviewSize(600, 500);
        }
        builder = builder.setRequestedFps(DesiredCameraFPS);
        if (autoFocus) {
            builder = builder.setFocusMode("continuous-picture");
        } else {
            builder = builder.setFocusMode(null);
        }
        if (useFlash) {
            builder = builder.setFlashMode("torch");
        } else {
            builder = builder.setFlashMode(null);
        }

        // Only the built source is stored; any previous source held in the field is replaced
        // without being released.
        cameraSource = builder.build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraIfReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSourcePreview != null) {
            cameraSourcePreview.release();
        }
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        Intent data = null;
        if (Integer.parseInt("0") == 0) {
            data = new Intent();
            data.putExtra("Barcode", barcode);
        }
        BarcodeCaptureActivity mBarcodeCaptureActivity = null;
        if (Integer.parseInt("0") == 0) {
            mBarcodeCaptureActivity =  BarcodeCaptureActivity.this;
        }

        mBarcodeCaptureActivity.setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final String TAG = "Barcode-reader";
        // Any request code other than 2 comes from elsewhere and is passed on to the superclass.
        if (requestCode != 2) {
            String result = null;
            if(Integer.parseInt("0") == 0){
                result = "Got unexpected permission result: ";

            }

            if(Integer.parseInt("0") == 0) {
                result = result + requestCode;
            }
            Log.d(TAG, result);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty results array counts as a denial, so the array is checked before its first
        // entry is read.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            boolean useFlash = false;
           if(Integer.parseInt("0") != 0) {
               useFlash = true;
           }
            else {
               Log.d(TAG, "Camera permission granted - initialize the camera source");
           }
            if (Integer.parseInt("0") != 0) {
                useFlash = true;
            } else {
                BarcodeCaptureActivity mBarcodeCaptureActivity = null;
                if (Integer.parseInt("0") == 0) {
                    mBarcodeCaptureActivity = BarcodeCaptureActivity.this;
                }

                // Builds the source with autofocus on and the flash off, the same settings
                // onCreate uses.
                mBarcodeCaptureActivity.startCameraSource(true, useFlash);
            }
            // Starts the preview here as well, since onCreate built no source when the permission
            // was missing.
            startCameraIfReady();
            return;
        }

         String permissionError = null;
        if (Integer.parseInt("0") == 0) {
            permissionError = "Permission not granted: results len = ";
            permissionError = permissionError + grantResults.length;
        }
        // For an empty results array the message reads "Permission not granted: results len = 0
        // Result code = (empty)".
        permissionError = permissionError + " Result code = " + (grantResults.length > 0 ? Integer.valueOf(grantResults[0]) : "(empty)");
        DialogInterface.OnClickListener listener = null;
        if (Integer.parseInt("0") == 0)  {
            Log.e(TAG, permissionError);
            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            };
        }
        AlertDialog.Builder builder = null;
        if (Integer.parseInt("0") == 0) {
            builder = new AlertDialog.Builder(this);
        }

        if (Integer.parseInt("0") == 0) {
            builder = builder.setTitle("Application");
        }

        // Pressing ok finishes the activity, as the scan cannot run without the camera.
        builder.setMessage("Please grant Camera permission from App Settings to use scan feature.")
                .setPositiveButton("ok", listener)
                .show();
    }

    /**
     * Shows the Play Services error dialog when the services are unavailable, but still goes on to
     * start the preview.
     */
    private void startCameraIfReady() {
        final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        // A null source means no permission yet, or an earlier start failure.
        if (cameraSource != null) {
            final String TAG = "Barcode-reader";
            try {
               cameraSourcePreview.start(cameraSource);
            } catch (IOException e) {
                String error = null;
                if (Integer.parseInt("0") == 0) {
                    error = "Unable to start camera source.";
                }
                Log.e(TAG, error, e);
                // Releasing the source and clearing the field stops later resumes from starting a
                // source that has already been released.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }
}
