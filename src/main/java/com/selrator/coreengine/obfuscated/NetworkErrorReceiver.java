/*
 * Turns network broadcasts into a token-expired CoreEngineError that is published through
 * ErrorManager on the main thread. For the HTTP 401 action it calls setNetworkPassive(false). Only
 * if the network then reports disabled does it publish the error, with code and message from the
 * intent extras, and call setNetworkActive(true). Any other action publishes the error with code
 * -1 and the message "HTTP ERROR".
 */
package com.selrator.coreengine.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selrator.coreengine.beans.CoreEngineError;

public class NetworkErrorReceiver extends BroadcastReceiver {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void sendTokenExpired(int serverCode, String serverMessage) {
        CoreEngineError error = new CoreEngineError(40002,
                "Invalid / Expired token.");
        error.addAdditionalInfo("ServerErrorCode", serverCode);
        error.addAdditionalInfo("ServerErrorDescription", serverMessage);
        postError(error);
    }

    private void postError(CoreEngineError error) {
        // The publish is posted to the main looper, so it runs later on the main thread rather
        // than inside onReceive.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    ErrorManager.getInstance().publishError(error);
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DiagnosticLogger.logDebugToFile(true, "NWBR", "NetworkingBroadcastReceiver::onReceive", "Network Response error");
        if (null != intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.selrator.coreEngine.networking.webservices.WebServiceHelper.ACTION_HTTP_CODE_401":
                    NetworkControllerManager.getInstance().setNetworkPassive(false, context);
                    if (!NetworkControllerManager.getInstance().isNetworkEnabled(context)) {
                        if (intent.getExtras() != null) {
                            // A missing HttpCode extra reads as 0. Extras without HttpMessage give
                            // a null description.
                            sendTokenExpired(intent.getIntExtra("HttpCode", 0),
                                    intent.getStringExtra("HttpMessage"));
                        } else {
                            sendTokenExpired(-1, "HTTP ERROR");
                        }
                        NetworkControllerManager.getInstance().setNetworkActive(true, context);
                    }
                    break;
                default:
                    sendTokenExpired(-1, "HTTP ERROR");
            }
        }
    }
}
