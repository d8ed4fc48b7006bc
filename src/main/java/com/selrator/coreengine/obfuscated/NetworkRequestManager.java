/*
 * Accepts a network request only when the current connection matches the network type it requires,
 * then hands it off for execution. Immediate requests run on a new thread through
 * HttpRequestExecutor. All other requests are queued with NetworkingJobIntentService, with a
 * ResponseReceiver bound to the main looper. Responses come back through deliverResponse, which
 * passes them to the callback from the most recent addRequest.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrator.coreengine.networking.webservices.NetworkingJobIntentService;

public class NetworkRequestManager {

    private NetworkControllerManager.ResultCallback callback;
    private Context context;
    /**
     * This holds a reference to this instance so the anonymous Runnable in addRequest can pass the
     * manager itself, since inside the Runnable "this" refers to the Runnable.
     */
    private NetworkRequestManager self;

    /**
     * Adds a request when the current network matches the one it requires
     * @param deRequest the request to add
     * @param callback receives the response
     * @return whether the request was accepted
     */
    public boolean addRequest(DeRequest deRequest, NetworkControllerManager.ResultCallback callback){
        // The callback is replaced on every call, even when the request is then rejected.
        // deliverResponse therefore always reports to the latest caller, including for responses
        // to earlier requests.
        this.callback = callback;

        String error = null;
        if (context == null)
            error = "Error: Context is null";
        else if (deRequest == null) {
            error = "Error: deRequest is null";
        }else {
            boolean check = true;
            // ANY accepts either Wi-Fi or mobile data, WIFI requires Wi-Fi, and MOBILEDATA
            // requires a mobile connection. Any other network value fails this check.
            if (! ((deRequest.getNetwork() == NetworkType.ANY && (NetworkUtils.isOnWifi(context) || NetworkUtils.isMobileConnected(context)))
                    || (deRequest.getNetwork() == NetworkType.WIFI && NetworkUtils.isOnWifi(context))
                    || (deRequest.getNetwork() == NetworkType.MOBILEDATA && NetworkUtils.isMobileConnected(context)))) {
                DiagnosticLogger.logDebugToFile(true, "WSH", "addRequest", "Error: network is not matched");
                check = false;
            }
            if (!check)
                return false;
            // adding the request to NetworkingJobIntentService based on the delivery mode. for Immediate performing off the main thread
            boolean addSuccess;
            if (deRequest.getPolicy() == RequestDeliveryMode.IMMEDIATE) {
                new Thread(new Runnable() {
                    @Override
                    public void run(){
                        new HttpRequestExecutor().executeAsync(deRequest, self, context);
                    }
                }).start();
                // For immediate requests, true means only that the thread was started, not that
                // the request succeeded.
                addSuccess = true;
            }
            else
                addSuccess = NetworkingJobIntentService.addRequest(deRequest, new ResponseReceiver(new Handler(Looper.getMainLooper()), this), context);
            return addSuccess;
        }
        DiagnosticLogger.logDebugToFile(true, "WSH", "addRequest", error);
        return false;
    }

    /**
     * Returns false and drops the payload when no addRequest call has stored a callback yet.
     */
    public boolean deliverResponse(UploadPayload payload) {
        if (callback != null){
            callback.onResult(payload, context);
            return true;
        }
        return false;
    }

    public NetworkRequestManager(Context context){
        this.context = context;
        self = this;

    }
}
