/*
 * Runs each DeRequest through HttpRequestExecutor.executeWithRetry on the JobIntentService worker
 * thread. addRequest packs the request and a receiver into an intent and enqueues it under JOB_ID.
 * onHandleWork later unpacks them and sends the resulting UploadPayload back in a Bundle. Failures
 * are only logged, so the receiver hears nothing when a request fails.
 */
package com.selrator.coreengine.networking.webservices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.JobIntentService;

import com.selrator.coreengine.obfuscated.DiagnosticLogger;
import com.selrator.coreengine.obfuscated.DeRequest;
import com.selrator.coreengine.obfuscated.HttpRequestExecutor;
import com.selrator.coreengine.obfuscated.ResponseReceiver;
import com.selrator.coreengine.obfuscated.UploadPayload;

import java.net.ProtocolException;

/*
 * Executes network calls using {@link HttpRequestExecutor}
 * and returns results through a ResultReceiver.
 */
public class NetworkingJobIntentService extends JobIntentService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //-- Constants

    private static final String TAG = "NJIS";
    /**
     * Serves both as the job id given to enqueueWork and as the result code passed to
     * ResultReceiver.send.
     */
    public static final int JOB_ID = 20200506;
    private static final String KEY_REQUEST_OBJECT = "REQUEST";
    private static final String KEY_RESPONSE_OBJECT = "RESPONSE";
    private static final String KEY_RESULT_RECEIVER = "RECEIVER";


    //-- Public API
    public static boolean addRequest(DeRequest request, ResponseReceiver receiver, Context context) {

        // With no receiver, no result could be delivered, so the request is refused before any
        // work is enqueued.
        if (receiver == null) {
            DiagnosticLogger.logDebugToFile(true, TAG, "addRequest", "Error: no receiver");
            return false;
        }

        Intent intent = new Intent(context, NetworkingJobIntentService.class);

        intent.putExtra(KEY_REQUEST_OBJECT, request);
        intent.putExtra(KEY_RESULT_RECEIVER, receiver);

        enqueueWork(context, NetworkingJobIntentService.class, JOB_ID, intent);
        return true;
    }

    //-- JobIntentService Implementation

    @Override
    protected void onHandleWork(final Intent intent) {
        try {
            // Both extras are required. Throwing here goes to the catch below, which logs and
            // returns without calling the receiver.
            if (!intent.hasExtra(KEY_REQUEST_OBJECT) || !intent.hasExtra(KEY_RESULT_RECEIVER)) {
                throw new ProtocolException("Missing DERequest or ResultReceiver");
            }

            DeRequest request = (DeRequest) intent.getSerializableExtra(KEY_REQUEST_OBJECT);
            ResultReceiver resultReceiver = intent.getParcelableExtra(KEY_RESULT_RECEIVER);

            // Blocking is acceptable here because onHandleWork runs on a background worker thread,
            // not the main thread.
            UploadPayload response = new HttpRequestExecutor().executeWithRetry(request, getApplicationContext());

            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_RESPONSE_OBJECT, response);

            // The receiver reads the response back from the bundle under the RESPONSE key.
            resultReceiver.send(JOB_ID, bundle);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, TAG, "onHandleWork", "Exception: " + e.getLocalizedMessage());
        }
    }
}
