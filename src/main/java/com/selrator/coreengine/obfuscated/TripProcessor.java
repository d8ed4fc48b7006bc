/*
 * Finishes trips left over from earlier sessions: either one named trip or, asynchronously, up to
 * two interrupted trip files found under the application path. Both public entry points store the
 * caller's data-exchange listener in a static field that processTrip later attaches to each
 * TripManager. They then funnel into startProcessing, which checks the engine mode and picks the
 * single or batch path. processTrip decides for each trip whether to finish and upload it, delete
 * it, or leave it on disk.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineTripInfo;
import com.selrator.coreengine.constants.CoreEngineMode;
import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.driving.ICoreEngineDataExchange;

import java.util.ArrayList;
import java.util.Iterator;

public class TripProcessor {
    /**
     * Static, so it is shared by every instance. The last caller's listener is the one attached to
     * trips processed afterwards, including by a background thread that is already running.
     */
    private static ICoreEngineDataExchange dataExchange = null;
    Context context;

    public TripProcessor(Context context) {
        this.context = context;
    }

    /**
     * Does nothing while the engine is recording. Otherwise it lists interrupted trip files and,
     * if any exist, processes them on a new thread with no forced processing and no exit-reason
     * lookup. Exceptions are logged, not thrown.
     */
    public void processAllUnprocessedTripsAsync(
            ICoreEngineDataExchange coreEngineDataExchange) {
        try {
            if (CoreEngineManager.getInstance().getEngineMode() != CoreEngineMode.RECORDING) {
                dataExchange = coreEngineDataExchange;
                final String applicationPath2 = DataStore.getApplicationPath(context);
                final ArrayList<String> interruptedTripFiles =
                        TripFileUtils.getInterruptedTripFiles(applicationPath2);
                if (interruptedTripFiles != null && !interruptedTripFiles.isEmpty()) {
                    DiagnosticLogger.logDebugToFile(true, "IT_P",
                        "processAllUnprocessedTripsAsync",
                        "Starting Bulk Processing Async!!!");
                    // The thread is started and not tracked, so callers get no completion signal.
                    // The recording check is repeated inside startProcessing.
                    new Thread(new Runnable() { 
                        @Override
                        public void run() {
                            TripProcessor.this.startProcessing(null, applicationPath2,
                                interruptedTripFiles, false, false);
                        }
                    }).start();
                    return;
                }
                return;
            }
            DiagnosticLogger.logDebugToFile(true, "IT_P",
                "processAllUnprocessedTripsAsync",
                "Trip In progress : so skipped the Intent call");
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "IT_P",
                "processAllUnprocessedTripsAsync",
                "Exception :" + e.getLocalizedMessage());
        }
    }

    /**
     * Processes one trip synchronously. z lets it run even while recording, and z2 fills a missing
     * termination type from the app exit reason. z also decides the upload call, because
     * uploadTripLogsAsync receives its negation.
     */
    public boolean processUnprocessedTrip(String str,
                                          ICoreEngineDataExchange iCoreEngineDataExchange, boolean z, boolean z2) {
        try {
            DiagnosticLogger.logDebugToFile(true, "IT_P", "processUnprocessedTrip",
                "Starting processing!!!");
            dataExchange = iCoreEngineDataExchange;
            return startProcessing(str, DataStore.getApplicationPath(context),
                    (ArrayList<String>) null, z, z2);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "IT_P", "processUnprocessedTrip",
                "Exception :" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Returns false when there is no engine context, when the engine is recording and z is false,
     * or when neither a trip id nor a list is given. A non-empty id takes precedence over the
     * list.
     */
    private boolean startProcessing(String str, String str2,
                                    ArrayList<String> arrayList, boolean z, boolean z2) {
        DiagnosticLogger.logDebugToFile(true, "IT_P", "startProcessing",
            "unhandled trips");
        try {
            if (CoreEngineManager.getContext() != null) {
                if (z || CoreEngineManager.getInstance()
                        .getEngineMode() != CoreEngineMode.RECORDING) {
                    boolean z3 = false;
                    if (!TextUtils.isEmpty(str)) {
                        boolean processTrip = processTrip(str, str2, z2);
                        DiagnosticLogger.logDebugTagged("IT_P", "startProcessing",
                            "Return : " + processTrip);
                        return processTrip;
                    } else if (arrayList == null) {
                        return false;
                    } else {
                        ArrayList arrayList2 = new ArrayList();
                        DiagnosticLogger.logDebugToFile(true, "IT_P",
                            "startProcessing",
                            "Processing unhandled trips list " + arrayList.size());
                        if (arrayList.size() > 0) {
                            // Only the first two trips are handled per run
                            Iterator it = arrayList.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    arrayList2.add((String) it.next());
                                    if (arrayList2.size() == 2) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            // z3 keeps only the last trip's result. For a list of a, b and c, only
                            // a and b are processed and the return value is b's outcome. An empty
                            // list returns false.
                            Iterator it2 = arrayList2.iterator();
                            while (true) {
                                if (it2.hasNext()) {
                                    z3 = processTrip((String) it2.next(), str2,
                                            z2);
                                } else {
                                    break;
                                }
                            }
                        }
                        return z3;
                    }
                } else {
                    DiagnosticLogger.logDebugToFile(true, "IT_P",
                        "startProcessing",
                        "Trip In progress : so skipped the Intent call");
                    return false;
                }
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "IT_P", "startProcessing",
                "Exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Builds a TripManager for the trip id and application path and classifies the stored trip
     * data.
     */
    private boolean processTrip(String str, String str2, boolean z) {
        TripManager tripManager = new TripManager(context, str, str2);
        tripManager.setDataExchangeListener(dataExchange);
        CoreEngineTripInfo fetchOrCreateTripData = tripManager.fetchOrCreateTripData();
        if (TripManager.isValidTrip(fetchOrCreateTripData)) {
            // -1 is treated as an unset termination type, which z2 fills in before the trip is
            // finished.
            if (z && fetchOrCreateTripData.getTerminationType() == -1) {
                fetchOrCreateTripData
                        .setTerminationType(DebugLog.getAppExitReason(context));
            }

            // The trip is finished before its logs are uploaded. When remote config enables data
            // exchange, it is also finished before its file is deleted with false as the second
            // argument.
            tripManager.finishTrip(true, true);
            TripLogWriter tripLogWriter =
                    new TripLogWriter(context, fetchOrCreateTripData);
            tripLogWriter.uploadTripLogsAsync(!z);
            if (RemoteConfigStore.INSTANCE
                    .getConfigurations().getDataExchange()) {
                DiagnosticLogger.logDebugToFile(true, "IT_P", "processTrip",
                    "deleting trip file as Data Exchange is enabled");
                tripManager.deleteTrip(str, false);
            }
            return true;
        } else if (fetchOrCreateTripData.getTerminationId() == -1
                && fetchOrCreateTripData.getTerminationType() == -1) {
            // A trip with both termination id and type at -1 is deleted with true as the second
            // argument. An invalid trip carrying either value falls through to the last branch and
            // stays on disk.
            DiagnosticLogger.logDebugTagged("IT_P", "processTrip",
                "Invalid trip : " + str + "; Hence deleting it!");
            tripManager.deleteTrip(str, true);
            return false;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid trip: ");
            sb.append(str);
            sb.append("; Don't upload nor delete because of TerminationType=");
            sb.append(fetchOrCreateTripData.getTerminationType());
            sb.append("; TerminationId()");
            sb.append(fetchOrCreateTripData.getTerminationId());
            DiagnosticLogger.logDebugTagged("IT_P", "processTrip",
                sb.toString());
            return false;
        }
    }
}
