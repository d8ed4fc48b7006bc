// Stands in for the Salesforce Service SDK's Async (not served); only the members the cases core
// and SfmcSupport call, written from those calls.
package com.salesforce.android.service.common.utilities.control;

import com.salesforce.android.service.common.utilities.functional.Function;

/**
 * A value that arrives later: results, an error, then completion, handed to each handler.
 */
public interface Async<T> {

    Async<T> addHandler(Handler<? super T> handler);

    Async<T> onResult(ResultHandler<? super T> handler);

    Async<T> onError(ErrorHandler handler);

    Async<T> onComplete(CompletionHandler handler);

    /** The async the function makes from this one's result takes its place. */
    <R> Async<R> chain(Function<? super T, Async<R>> function);

    /** Each result of this async goes through the function. */
    <R> Async<R> map(Function<? super T, R> function);

    void cancel();

    interface ResultHandler<T> {
        void handleResult(Async<?> async, T result);
    }

    interface ErrorHandler {
        void handleError(Async<?> async, Throwable throwable);
    }

    interface CompletionHandler {
        void handleComplete(Async<?> async);
    }

    interface Handler<T> extends ResultHandler<T>, ErrorHandler, CompletionHandler {
    }
}
