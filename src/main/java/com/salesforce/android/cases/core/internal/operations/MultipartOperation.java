package com.salesforce.android.cases.core.internal.operations;

import androidx.collection.ArraySet;

import com.salesforce.android.service.common.fetchsave.internal.operations.Operation;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

import java.util.Collections;
import java.util.Set;

/**
 * A customized fetch save operation which controls the fetching of several pieces of data to build
 * a complete set of data. Ties data together and takes action when all data has been returned
 * from all operations
 *
 * @param <T> The returned model
 */
public abstract class MultipartOperation<T> implements Operation<T>, MultipartOperationObserver {

    /**
     * Pending child asyncs. The return value completes once this set empties after start.
     */
    private final Set<Async> mHandlers = Collections.synchronizedSet(new ArraySet<Async>());
    private final BasicAsync<T> mReturnValue = BasicAsync.create();
    /**
     * Set only after startTasks runs, so a child that finishes during startTasks cannot complete
     * the return value early.
     */
    private boolean mInitialized;

    MultipartOperation() {}

    @Override
    public void addAsync(Async<?> async) {
        mHandlers.add(async);
    }

    abstract T getResult();

    @Override
    public Async<T> getReturnValue() {
        return mReturnValue;
    }

    abstract boolean isModelComplete();

    @Override
    public void notifyChildComplete(Async<?> sender) {
        // Child complete
        mHandlers.remove(sender);

        // If all children are complete and the parent is initialized
        if (mHandlers.isEmpty() && mInitialized) {
            mReturnValue.complete();
        }
    }

    @Override
    public void notifyChildError(Throwable throwable) {
        // Child notifies of an error. Makes cleanup operate just like a child error.
        mReturnValue.setError(throwable);
        // An error completes the return value at once and drops every pending child.
        mReturnValue.complete();
        mHandlers.clear();
    }

    @Override
    public void notifyChildUpdated() {

        // If the model is complete and result is set, e.g.
        // All results in the model have been retrieved
        if (isModelComplete() && getResult() != null) {
            // The result is published only once the model is complete and non-null. Each later
            // update publishes it again.
            mReturnValue.setResult(getResult());
        }
    }

    @Override
    public void removeAsync(Async<?> async) {
        //Cancel the request and notify children it's complete
        async.cancel();
        // Cancelling does not remove the async from the pending set. notifyChildComplete does
        // that, and it may complete the return value.
        notifyChildComplete(async);
    }

    /**
     * Runs the tasks. It is required that this method is called. If the operation never starts can result
     * in lost state and a memory leak.
     */

    @Override
    public final Operation<T> start() {
        // Start up all the tasks
        startTasks();

        // Flag parent as initialized
        mInitialized = true;

        // Check to determine if this is an async operation or not.
        // An operation that doesn't use async/parent and can complete must not call complete without this check
        if (mHandlers.isEmpty()) {
            // With no children registered, nothing would ever call notifyChildComplete, so
            // completion happens here.
            mReturnValue.complete();
        }

        return this;
    }

    /**
     * Method to implement to start internal tasks
     */
    abstract void startTasks();
}
