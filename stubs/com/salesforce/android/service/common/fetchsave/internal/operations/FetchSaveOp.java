// Stands in for the Salesforce Service SDK's FetchSaveOp (not served); written from the cases core's
// CaseFetchSaveOperation and its request flags.
package com.salesforce.android.service.common.fetchsave.internal.operations;

import com.salesforce.android.service.common.fetchsave.exceptions.OfflineException;
import com.salesforce.android.service.common.fetchsave.internal.http.HttpService;
import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.BasicAsync;

/**
 * Fetches one item, from the local store and/or the remote side, as the request's flags say:
 * <ul>
 * <li>returnCachedResults: the stored item (if any) is returned first; without
 * returnIntermediateResults a stored item is the final answer and nothing is fetched remotely.</li>
 * <li>cacheResults: a remotely fetched item is written to the local store.</li>
 * </ul>
 * With no network, an operation that has returned nothing fails with the offline exception.
 */
public abstract class FetchSaveOp<S extends FetchSaveRequest, T> implements Operation<T> {
    private final S request;
    private final BasicAsync<T> returnValue = BasicAsync.create();
    private boolean resultReturned;

    protected FetchSaveOp(S request) {
        this.request = request;
    }

    protected abstract HttpService getHttpService();

    protected abstract OfflineException getOfflineException();

    protected abstract Async<T> fetchFromDb(S request);

    protected abstract Async<T> fetchFromHttp(S request);

    protected abstract Async<Void> writeToDb(S request, T entity);

    @Override
    public Operation<T> start() {
        if (request.returnCachedResults()) {
            fetchFromDb(request).addHandler(new Async.Handler<T>() {
                @Override
                public void handleResult(Async<?> async, T result) {
                    if (result != null) {
                        resultReturned = true;
                        returnValue.setResult(result);
                    }
                }

                @Override
                public void handleError(Async<?> async, Throwable throwable) {
                    // A failed local read only means there is nothing cached.
                }

                @Override
                public void handleComplete(Async<?> async) {
                    if (resultReturned && !request.returnIntermediateResults()) {
                        returnValue.complete();
                    } else {
                        fetchRemote();
                    }
                }
            });
        } else {
            fetchRemote();
        }
        return this;
    }

    @Override
    public Async<T> getReturnValue() {
        return returnValue;
    }

    private void fetchRemote() {
        if (!getHttpService().isConnected()) {
            if (!resultReturned) {
                returnValue.setError(getOfflineException());
            }
            returnValue.complete();
            return;
        }
        fetchFromHttp(request).addHandler(new Async.Handler<T>() {
            @Override
            public void handleResult(Async<?> async, T result) {
                resultReturned = true;
                returnValue.setResult(result);
                if (request.cacheResults() && result != null) {
                    writeToDb(request, result);
                }
            }

            @Override
            public void handleError(Async<?> async, Throwable throwable) {
                returnValue.setError(throwable);
            }

            @Override
            public void handleComplete(Async<?> async) {
                returnValue.complete();
            }
        });
    }
}
