/*
 * Runs a save request against the local repository, the remote repository, or both, and reports
 * the outcome through one BasicAsync. Subclasses override saveToLocalRepository and/or
 * saveToRemoteRepository, and the request's two flags pick which of them run. When both flags are
 * set, the remote save starts only after the local save completes, so the two never run at the
 * same time.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.requests.SaveRequest;
import com.salesforce.android.service.common.fetchsave.internal.operations.Operation;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

abstract class SaveOp<S extends SaveRequest, T> implements Operation<T> {
    /**
     * Shared result handed out by getReturnValue. Both handler classes write into it, so whichever
     * save runs last decides the final result or error.
     */
    private final BasicAsync<T> returnValue = BasicAsync.create();
    private final LocalRepository localRepository;
    private final RemoteRepository remoteRepository;
    private final S request;

    @Override
    public SaveOp<S, T> start() {
        // The local save is checked first. If both flags are set, the remote save is deferred to
        // LocalRepositoryHandler.handleComplete instead of being started here.
        if (request.shouldSaveToLocal()) {
            saveToLocalRepository(localRepository, request).addHandler(new LocalRepositoryHandler());
        } else if (request.shouldSaveToRemote()) {
            // Reached only when the local flag is false. If neither flag is set, no save starts
            // and returnValue is left untouched.
            saveToRemoteRepository(remoteRepository, request).addHandler(new RemoteRepositoryHandler());
        }

        return this;
    }

    public SaveOp(S request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        this.request = request;
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
    }

    @Override
    public Async<T> getReturnValue() {
        return returnValue;
    }

    @NonNull
    protected Async<T> saveToLocalRepository(LocalRepository localRepository, S request) {
        // Default for subclasses that only save locally. It returns BasicAsync.immediate() without
        // touching the repository.
        return BasicAsync.immediate();
    }

    @NonNull
    protected Async<T> saveToRemoteRepository(RemoteRepository remoteRepository, S request) {
        return BasicAsync.immediate();
    }

    /**
     * Forwards each remote outcome directly to returnValue. Its completion is what finishes the
     * operation on the remote path.
     */
    private class RemoteRepositoryHandler implements Async.Handler<T> {
        @Override
        public void handleError(@NonNull Async<?> async, @NonNull Throwable throwable) {
            returnValue.setError(throwable);
        }

        @Override
        public void handleResult(@NonNull Async<?> async, T t) {
            returnValue.setResult(t);
        }

        @Override
        public void handleComplete(@NonNull Async<?> async) {
            returnValue.complete();
        }
    }

    /**
     * Forwards the local result or error, but on completion it either starts the remote save or,
     * if no remote save is requested, completes returnValue itself.
     */
    private class LocalRepositoryHandler implements Async.Handler<T> {
        @Override
        public void handleError(@NonNull Async<?> async, @NonNull Throwable throwable) {
            returnValue.setError(throwable);
        }

        @Override
        public void handleResult(@NonNull Async<?> async, T t) {
            returnValue.setResult(t);
        }

        @Override
        public void handleComplete(@NonNull Async<?> async) {
            // The flag is checked again here because start() only looked at it when no local save
            // was requested. A remote result set later replaces the local result in returnValue.
            if (request.shouldSaveToRemote()) {
                saveToRemoteRepository(remoteRepository, request)
                    .addHandler(new RemoteRepositoryHandler());
            } else {
                returnValue.complete();
            }
        }
    }
}
