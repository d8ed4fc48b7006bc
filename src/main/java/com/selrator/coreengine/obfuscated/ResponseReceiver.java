package com.selrator.coreengine.obfuscated;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ResponseReceiver extends ResultReceiver {
    private NetworkRequestManager callback; // Interface to deliver response

    public ResponseReceiver(Handler handler, NetworkRequestManager callback) {
        super(handler);
        this.callback = callback;
    }

    /**
     * resultCode is ignored. The payload must be stored under "RESPONSE", and delivery runs on the
     * handler's thread when one is given.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Retrieve the UploadPayload from resultData
        UploadPayload payload = (UploadPayload) resultData.getSerializable("RESPONSE");
        // Deliver the response through the callback interface
        callback.deliverResponse(payload);
    }
}
