package com.selrator.coreengine.obfuscated;

import android.content.Context;

/**
 * Process-wide holder for the network flags kept in DataStore, and the entry point for queuing
 * requests.
 */
public class NetworkControllerManager {

    public interface ResultCallback {
        void onResult(UploadPayload UploadPayload, Context context);
    }

    private static NetworkControllerManager instance;

    /**
     * The instance is created lazily. The second null check under the class lock stops two first
     * callers from each constructing one.
     */
    public static NetworkControllerManager getInstance() {
        if (instance == null) {
            synchronized (NetworkControllerManager.class) {
                if (instance == null) {
                    instance = new NetworkControllerManager();
                }
            }
        }
        return instance;
    }


    private NetworkControllerManager() {

    }

    /**
     * Stores the state of the network controller.
     *
     * @param status  new network controller state
     * @param context application/service Context
     */
    public void setNetworkPassive(final boolean status, Context context) {
        DataStore.setNetworkControllerState(context, status);
    }

    /**
     * Stores the state of the network execution module.
     *
     * @param status  new network execution state
     * @param context application/service Context
     */
    public void setNetworkActive(final boolean status, Context context) {
        DataStore.setNetworkDemErrorState(context, status);
    }

    /**
     * @return the stored state of the network execution module
     */
    public boolean isNetworkEnabled(Context context) {
        // Reads the flag written by setNetworkActive.
        return DataStore.isNetworkDemErrorState(context);
    }

    /**
     * Checks the state of the network controller.
     *
     * @return True if requests may be added, else false.
     */
    public boolean isNetworkReady(Context context) {
        return DataStore.isNetworkControllerState(context);
    }

    /**
     * Returns false without queuing when context is null or the controller state read by
     * isNetworkReady is false. Otherwise a new NetworkRequestManager queues the request and its
     * result is returned.
     */
    public boolean addRequest(Context context, DeRequest request, final ResultCallback resultCallback) {
        if (context == null || !isNetworkReady(context)) {
            DiagnosticLogger.logWithLevel(true, "NCR", "addRequest", "Failed to add request. NWController state - " + isNetworkReady(context));
            return false;
        }
        return new NetworkRequestManager(context).addRequest(request, resultCallback);
    }

}
