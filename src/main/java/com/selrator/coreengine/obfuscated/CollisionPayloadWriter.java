/*
 * Saves collision payloads to disk for later upload, in two independent ways. The static
 * savePayload checks the remote "crashDetection" event and its configuration. If they allow it, it
 * claims the first unused numbered file for the trip, records that path in the given writer's
 * payloadPaths list, and writes the payload on a new thread under a temporary name before renaming
 * it. writeCollisionData writes a payload to a timestamped exchange file through a FileManager on
 * a background thread. The uploader and uploadCallback fields keep at most one such write running
 * per instance.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.coreengine.collision.CollisionConfiguration;
import com.selrator.coreengine.remoteconfig.beans.Event;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollisionPayloadWriter {
    /**
     * Non-null only while a writeCollisionData write is in flight; the completion callback resets
     * it to null, which lets the next write through.
     */
    private FileManager uploader;
    /**
     * Accumulates the final .json paths claimed by savePayload for this writer, in call order,
     * including ones whose background write has not finished yet.
     */
    private List<String> payloadPaths = new ArrayList<>();
    private FileManager.WriteListener uploadCallback;

    /**
     * Returns the index the caller should pass on the next call. That is one past the slot used
     * when a file is scheduled, or the current index when nothing is saved or an exception is
     * caught.
     */
    public static int savePayload(Context context, CollisionPayloadWriter collisionPayloadWriter, int index, String payload, String tripId, float eventConfidence) {
        try {
            Event collEvent = RemoteConfig.getEventByName("crashDetection");
            final CollisionConfiguration config = RemoteConfig.getEventConfigByName("crashDetection", CollisionConfiguration.class);
            // Saving needs all four conditions: the event exists, its payload-upload flag is on,
            // the config exists, and the confidence is strictly above getLTotThreshold(). A
            // confidence equal to the threshold is rejected.
            if (collEvent != null && collEvent.getPayloadUpload() && config != null && eventConfidence > config.getLTotThreshold()) {
                final TripManager collisionPayload = new TripManager(context, tripId, DataStore.getApplicationPath(context));
                StringBuilder sb = new StringBuilder();
                sb.append(FileNames.getCollisionPrefix(tripId));
                sb.append(index);
                String basePath = sb.toString();
                // Find the first index whose payload file does not exist yet
                while (new File(basePath + ".json").exists()) {
                    index++;
                    sb = new StringBuilder();
                    sb.append(FileNames.getCollisionPrefix(tripId));
                    sb.append(index);
                    basePath = sb.toString();
                }
                final String jsonPath = basePath + ".json";
                // The path is recorded before the write thread runs, so getPayloadPaths can list a
                // file that does not exist yet.
                collisionPayloadWriter.addPayloadPath(jsonPath);
                // The payload is written under a temporary name and renamed to the final path afterwards
                final String tempPath = FileNames.getDotCollisionPrefix(tripId) + index + ".json";
                // Incrementing here means the next call, given this return value, starts past the
                // slot just claimed even before the background rename has created jsonPath.
                index++;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean fileStatus = collisionPayload.writeTripDataToFile(payload.toString(), tempPath);
                        // The rename runs whether or not the write succeeded; the success log
                        // below is also written in both cases, followed by an error log on
                        // failure.
                        new File(tempPath).renameTo(new File(jsonPath));
                        DiagnosticLogger.logDebugToFile(true, "C_Model", "writeDataForCollisionHFUpload", "Collision payload saved to file for tripId " + tripId);
                        DebugLog.handleUserFriendlyLog("Collision payload saved to file for tripId " + tripId + "\n", context);
                        if (!fileStatus) {
                            StringBuilder sbAppend = new StringBuilder().append("Exception while writing Collision high frequency payload tripId: ");
                            sbAppend.append(tripId);
                            String errorMsg = sbAppend.toString();
                            DiagnosticLogger.logDebugToFile(true, "C_Model", "writeDataForCollisionHFUpload", errorMsg);
                            DebugLog.handleUserFriendlyLog(errorMsg + "\n", context);
                        }
                    }
                }).start();
                return index;
            }
            // Reached only when the gate above fails. If the event or config is missing, neither
            // branch matches and the message carries no reason after "as: ".
            StringBuilder errorMessageBuilder = new StringBuilder();
            errorMessageBuilder.append("Did not save collision payload for upload as: ");
            if (collEvent != null && !collEvent.getPayloadUpload()) {
                errorMessageBuilder.append("HFUpload = false");
            } else if (config != null && eventConfidence <= config.getLTotThreshold()) {
                errorMessageBuilder.append("eventConfidence < " + config.getLTotThreshold());
            }
            DiagnosticLogger.logDebugToFile(true, "C_Model", "writeDataForCollisionHFUpload", errorMessageBuilder.toString());
            DebugLog.handleUserFriendlyLog(errorMessageBuilder + "\n", context);
        } catch (Exception e) {
            StringBuilder exceptionMessage = new StringBuilder();
            exceptionMessage.append("Exception : ");
            exceptionMessage.append(e.getLocalizedMessage());
            DiagnosticLogger.logWithLevel(true, "C_Model", "writeDataForCollisionHFUpload", exceptionMessage.toString());
        }
        return index;
    }

    /**
     * The timestamp uses the pattern yyyyMMdd_HHmmss with any colons stripped, so the name depends
     * on the second the time falls in.
     */
    private String buildFileName(String tripId, long time) {
        String timestamp = TripUtils.formatTimestamp(time, "yyyyMMdd_HHmmss").replace(":", "");
        return FileNames.getCollisionExchangePath(tripId, timestamp);
    }

    public List<String> getPayloadPaths() {
        return this.payloadPaths;
    }

    public void addPayloadPath(String path) {
        this.payloadPaths.add(path);
    }

    public void writeCollisionData(final String payload, String tripId, long time) {
        final String file = buildFileName(tripId, time);
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A fresh callback is stored on each run. When the write completes, it
                    // detaches itself from the uploader and clears the field, letting a later call
                    // start a new write.
                    CollisionPayloadWriter.this.uploadCallback = new FileManager.WriteListener() {
                        @Override
                        public void onWriteComplete(boolean success) {
                            if (CollisionPayloadWriter.this.uploader != null) {
                                CollisionPayloadWriter.this.uploader.removeListener(CollisionPayloadWriter.this.uploadCallback);
                                CollisionPayloadWriter.this.uploader = null;
                            }
                        }
                    };
                    // Skips the write when no name was built, the target file already exists, or
                    // another write from this instance is still in progress.
                    if (file == null || new File(file).exists() || CollisionPayloadWriter.this.uploader != null) {
                        return;
                    }
                    // The listener is attached before writeToFile so the completion callback
                    // cannot be missed.
                    CollisionPayloadWriter.this.uploader = FileManager.getInstance(file, ExecutorProvider.getCollisionDataExecutor());
                    CollisionPayloadWriter.this.uploader.addListener(CollisionPayloadWriter.this.uploadCallback);
                    CollisionPayloadWriter.this.uploader.writeToFile(payload, false);
                }
            });
            thread.start();
        } catch (Exception e) {
            StringBuilder exceptionMessage = new StringBuilder();
            exceptionMessage.append("Exception : ");
            exceptionMessage.append(e.getLocalizedMessage());
            DiagnosticLogger.logWithLevel(true, "C_Model", "writeCollisionData", exceptionMessage.toString());
        }
    }
}
