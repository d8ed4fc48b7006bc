/*
 * Holds the two save-target flags shared by subclasses of this self-typed builder; both start
 * false until they are set.
 */
package com.salesforce.android.cases.core;

/**
 * Builder base of the save requests: whether the value is saved in the local store, on the server,
 * or both.
 */
public abstract class SaveRequestBuilder<B extends SaveRequestBuilder<B>> {
    private boolean local;
    private boolean remote;

    /**
     * Subclasses return themselves here, so chained calls such as local(true).remote(false) keep
     * the concrete builder type.
     */
    protected abstract B getThis();

    public B local(boolean local) {
        this.local = local;
        return getThis();
    }

    public B remote(boolean remote) {
        this.remote = remote;
        return getThis();
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isRemote() {
        return remote;
    }
}
