/*
 * Adapts the generic FetchSaveOp to the case repositories. The inherited cache hooks, fetchFromDb
 * and writeToDb, are routed to a LocalRepository, and the network hook, fetchFromHttp, is routed
 * to a RemoteRepository, which is also handed back as the HttpService. Subclasses must supply the
 * remote fetch and an offline message. They override the local fetch and store pair only when
 * their result can be cached. The local repository may be null, and then both cache hooks fail
 * with an IllegalStateException instead of reaching subclass code.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.service.common.fetchsave.exceptions.OfflineException;
import com.salesforce.android.service.common.fetchsave.internal.http.HttpService;
import com.salesforce.android.service.common.fetchsave.internal.operations.FetchSaveOp;
import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;
import com.salesforce.android.service.common.utilities.control.Async;

import static com.salesforce.android.service.common.utilities.control.BasicAsync.error;
import static com.salesforce.android.service.common.utilities.control.BasicAsync.immediate;

abstract class CaseFetchSaveOperation<S extends FetchSaveRequest, T> extends FetchSaveOp<S, T> {
    private final RemoteRepository mRemoteRepository;

    /**
     * Null for operations built without a cache, as CreateCaseRecordOp does; the cache hooks below
     * check it before use.
     */
    @Nullable
    final LocalRepository mLocalRepository;

    public CaseFetchSaveOperation(@NonNull S request, @Nullable LocalRepository localRepository, @NonNull RemoteRepository remoteRepository) {
        super(request);
        mLocalRepository = localRepository;
        mRemoteRepository = remoteRepository;
    }

    // FetchSaveOp overrides:

    @NonNull
    @Override
    protected HttpService getHttpService() {
        // The same remote repository object serves both as the base class's HTTP service and as
        // the target of fetchFromHttp.
        return mRemoteRepository;
    }

    protected abstract String getOfflineExceptionMessage();

    @NonNull
    @Override
    protected OfflineException getOfflineException() {
        // A new exception is built on each call, carrying the subclass's message.
        return new OfflineException(getOfflineExceptionMessage());
    }

    // Implementations for local/remote repositories:

    protected abstract Async<T> fetchFromRemoteRepository(@NonNull RemoteRepository remoteRepository, @NonNull S request);

    /**
     * The default ignores both arguments and returns BasicAsync.immediate(), so a subclass that
     * does not override it never reads a cache.
     */
    protected Async<T> fetchFromLocalRepository(@NonNull LocalRepository localRepository, @NonNull S request) {
        return immediate(); // non-cache-able
    }

    /**
     * The default stores nothing. An override must be paired with fetchFromLocalRepository so that
     * what is written can later be read back.
     */
    protected Async<Void> storeInLocalRepository(@NonNull LocalRepository localRepository, @NonNull S request, @NonNull T item) {
        return immediate(); // non-cache-able
    }

    @Override
    protected Async<T> fetchFromDb(@NonNull S request) {
        // The failure is reported through the returned Async rather than thrown, so callers see it
        // as a failed result. Subclass hooks only ever receive a non-null repository.
        if (mLocalRepository == null) {
            return error(new IllegalStateException("Operations that support caching must provide a LocalRepository."));
        } else {
            return fetchFromLocalRepository(mLocalRepository, request);
        }
    }

    @Override
    protected Async<T> fetchFromHttp(@NonNull S request) {
        // No null check is made here; the remote repository is marked @NonNull, which is not
        // enforced at runtime.
        return fetchFromRemoteRepository(mRemoteRepository, request);
    }

    @Override
    protected Async<Void> writeToDb(@NonNull S request, @NonNull T entity) {
        // Same guard as fetchFromDb, so a write with no cache fails the same way a read does.
        if (mLocalRepository == null) {
            return error(new IllegalStateException("Operations that support caching must provide a LocalRepository."));
        } else {
            return storeInLocalRepository(mLocalRepository, request, entity);
        }
    }
}
