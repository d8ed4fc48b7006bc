/*
 * Runs a camera preview and feeds its frames to a Detector. The Builder fills in facing, size, fps
 * and modes on a source that has not started. start opens the camera, picks the supported preview
 * size and fps range nearest to those asked for, and installs a preview callback. Each frame is
 * wrapped in a Frame and detected on one background thread, and the busy flag keeps at most one
 * frame in flight. stop closes the camera and allows a later start, while release also shuts the
 * executor and releases the detector.
 */
package com.quaridor.ccmd.core.tools.barcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens the camera, shows its preview on a surface and hands the preview frames to a detector.
 * Focus and flash modes are camera parameter values ("continuous-picture", "torch", "off"); a null
 * or unsupported mode leaves the camera's own setting. Frames that arrive while the detector is
 * still busy are skipped.
 */
public class BarcodeCameraSource {
    private final Detector<?> detector;
    private int facing;
    private int previewWidth;
    private int previewHeight;
    private float fps;
    private String focusMode;
    private String flashMode;
    private Camera camera;
    /**
     * A single thread, so detector.receiveFrame calls never overlap and never run on the camera
     * callback thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set when a frame is handed to the executor and cleared when its detection ends.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);

    private BarcodeCameraSource(Context context, Detector<?> detector) {
        this.detector = detector;
    }

    public void start(SurfaceHolder holder) throws IOException {
        // While a camera is open a second start does nothing, so the holder passed to it is not
        // used.
        if (camera != null) {
            return;
        }
        int cameraId = findCameraId(facing);
        // -1 is findCameraId's not-found result; no camera has been opened at this point.
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        camera = Camera.open(cameraId);
        try {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        int[] range = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (range != null) {
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        // NV21 has to match the format given to Frame.Builder below, because the preview bytes are
        // passed on unchanged.
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
        // Kept as finals so that the callback uses the size the camera was actually set to, not
        // the requested one.
        final int width = size.width;
        final int height = size.height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                // compareAndSet lets only one frame in at a time. A frame that arrives while
                // detection is still running is dropped, not queued.
                if (!busy.compareAndSet(false, true)) {
                    return;
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The preview byte array is wrapped, not copied, into the frame's
                            // image data.
                            Frame frame = new Frame.Builder()
                                    .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                                    .setTimestampMillis(System.currentTimeMillis())
                                    .build();
                            detector.receiveFrame(frame);
                        } finally {
                            busy.set(false);
                        }
                    }
                });
            }
        });
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        } catch (IOException | RuntimeException e) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            throw e;
        }
    }

    /**
     * Does nothing when no camera is open. The callback is removed before release so that no more
     * frames arrive, and a later start reopens the camera with the same settings.
     */
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Ends the source for good: once the executor is shut down, frames can no longer be handed to
     * it, and the detector is released as well.
     */
    public void release() {
        stop();
        executor.shutdown();
        detector.release();
    }

    /** The camera's current flash mode while it is open, else the mode that was asked for. */
    public String getFlashMode() {
        if (camera != null) {
            return camera.getParameters().getFlashMode();
        }
        return flashMode;
    }

    /**
     * The mode is stored even when the camera is closed, so the next start applies it if the
     * camera supports it. On an open camera an unsupported mode is skipped, and getFlashMode then
     * reports the camera's actual mode.
     */
    public void setFlashMode(String mode) {
        flashMode = mode;
        if (camera != null && mode != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Returns the index of the first camera whose facing matches. For example, facing 1 on a
     * device whose cameras are back 0 and front 1 gives 1.
     */
    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks the size with the smallest sum of width and height differences. Asked for 1280x720,
     * 1280x960 differs by 240 and 1920x1080 by 1000, so 1280x960 wins. On a tie the earlier size
     * is kept.
     */
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - previewWidth) + Math.abs(size.height - previewHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    // Camera fps ranges are in thousandths of a frame per second
    private int[] closestFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // fps 30 gives 30000. The range [15000, 30000] then differs by 15000 and [30000, 30000] by
        // 0, so the second one is chosen. With fps never set (0), the range with the lowest bounds
        // wins.
        int wanted = (int) (fps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        // null only when the list is empty, and start then leaves the camera's fps range as it is.
        return best;
    }

    /**
     * Every setter writes straight into one source. build returns that same instance, so a later
     * setter call still changes it until start reads the fields.
     */
    public static class Builder {
        private final BarcodeCameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new BarcodeCameraSource(context, detector);
        }

        /** 0 is the back camera, 1 the front one (Camera.CameraInfo.CAMERA_FACING_*). */
        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        /**
         * Only a target: start uses the nearest size the camera supports.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            source.previewWidth = width;
            source.previewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.fps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public BarcodeCameraSource build() {
            return source;
        }
    }
}
