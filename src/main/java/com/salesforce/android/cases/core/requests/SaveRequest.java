/*
 * Copies the local and remote flags out of the builder once, at construction, so later builder
 * changes do not reach a built request. The flags are independent, so a request may ask for either
 * store, both or neither.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.cases.core.SaveRequestBuilder;

/**
 * A request that saves a value; SaveOp saves locally first, then remotely, as these flags ask.
 */
public class SaveRequest {
    private final boolean saveToLocal;
    private final boolean saveToRemote;

    protected SaveRequest(SaveRequestBuilder<?> builder) {
        saveToLocal = builder.isLocal();
        saveToRemote = builder.isRemote();
    }

    public boolean shouldSaveToLocal() {
        return saveToLocal;
    }

    public boolean shouldSaveToRemote() {
        return saveToRemote;
    }
}
