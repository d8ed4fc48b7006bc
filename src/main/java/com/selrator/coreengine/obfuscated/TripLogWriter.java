/*
 * Only the constructor that takes a trip lets uploadTripLogsAsync do anything, since that method
 * returns early on a null tripInfo. syncRawData works from either constructor because it reads
 * trip ids from DataStore. The dataRecorder event is looked up on every call, so turning it on or
 * off in RemoteConfig takes effect without creating a new writer.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.coreengine.beans.CoreEngineTripInfo;
import com.selrator.coreengine.remoteconfig.beans.Event;

import java.io.File;

/**
 * Hands a finished trip's raw data (the data recorder's files under RawData/&lt;tripId&gt;) to the
 * rawdata upload: the trip folder is zipped next to it as &lt;tripId&gt;.zip, recorded as not yet
 * uploaded, and uploaded by RawDataUploader. Trips still recorded are uploaded again by
 * syncRawData when the network comes back. Nothing happens while the "dataRecorder" event is off.
 */
public class TripLogWriter {
    private final Context context;
    private final CoreEngineTripInfo tripInfo;

    public TripLogWriter(Context context) {
        this(context, null);
    }

    public TripLogWriter(Context context, CoreEngineTripInfo tripInfo) {
        this.context = context;
        this.tripInfo = tripInfo;
    }

    /**
     * Zips and records the trip's raw data off the caller's thread; uploads it at once only when
     * uploadNow is true (a trip ended by app exit is left for the next sync).
     */
    public void uploadTripLogsAsync(final boolean uploadNow) {
        // Checked on the caller's thread, so a disabled recorder or a missing trip id never queues
        // an executor task.
        if (tripInfo == null || DebugLog.isEmpty(tripInfo.getTripID()) || !isDataRecorderEnabled()) {
            return;
        }
        final String tripId = tripInfo.getTripID();
        ExecutorProvider.getRawDataExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String tripFolder = FileNames.getRawDataPath(tripId);
                if (!new File(tripFolder).isDirectory()) {
                    DiagnosticLogger.logDebug("TLW", "uploadTripLogsAsync: no raw data for trip " + tripId);
                    return;
                }
                // If zipping fails, the trip is never recorded as unuploaded, so syncRawData will
                // not retry it later.
                if (!ZipUtil.zipFolder(tripFolder, FileNames.getRawDataDir() + tripId + ".zip")) {
                    DiagnosticLogger.logDebug("TLW", "uploadTripLogsAsync: raw data of trip " + tripId + " could not be zipped");
                    return;
                }
                // Recorded before uploading, so an upload that fails or is skipped is picked up
                // again by syncRawData.
                DataStore.addUnuploadedRawDataTrip(context, tripId);
                if (uploadNow) {
                    new RawDataUploader().uploadRawData(context, tripId);
                }
            }
        });
    }

    /**
     * Uploads the raw data of every trip still recorded as not uploaded.
     */
    public void syncRawData() {
        if (!isDataRecorderEnabled()) {
            return;
        }
        // The stored value is one comma-separated string of trip ids; for example "a1,,b2" uploads
        // a1 and b2 and skips the empty entry.
        String trips = DataStore.getUnuploadedRawDataTrips(context);
        if (DebugLog.isEmpty(trips)) {
            return;
        }
        // One uploader is reused for all trips, with uploadRawData called on the calling thread
        // for each id in list order. This method never removes ids from the stored list itself.
        RawDataUploader uploader = new RawDataUploader();
        for (String tripId : trips.split(",")) {
            if (!DebugLog.isEmpty(tripId)) {
                uploader.uploadRawData(context, tripId);
            }
        }
    }

    /**
     * A missing event counts as disabled.
     */
    private static boolean isDataRecorderEnabled() {
        Event dataRecorder = RemoteConfig.getEventByName("dataRecorder");
        return dataRecorder != null && dataRecorder.getEnabled();
    }
}
