// Stands in for the Salesforce Service SDK's BasicAsync (not served); only the members the cases
// core calls, written from those calls.
package com.salesforce.android.service.common.utilities.control;

import com.salesforce.android.service.common.utilities.functional.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * An Async its owner fills with setResult, setError and complete. Everything runs on the caller's
 * thread; a handler added late is first given what already happened (the last result, the error,
 * the completion).
 */
public class BasicAsync<T> implements Async<T> {
    private final List<Handler<? super T>> handlers = new ArrayList<>();
    private boolean hasResult;
    private T result;
    private Throwable error;
    private boolean complete;
    private boolean cancelled;

    public static <T> BasicAsync<T> create() {
        return new BasicAsync<>();
    }

    /** Already complete, with no result. */
    public static <T> BasicAsync<T> immediate() {
        BasicAsync<T> async = new BasicAsync<>();
        async.complete();
        return async;
    }

    /** Already complete, with the given result. */
    public static <T> BasicAsync<T> immediate(T result) {
        BasicAsync<T> async = new BasicAsync<>();
        async.setResult(result);
        async.complete();
        return async;
    }

    /** Already complete, with the given error. */
    public static <T> BasicAsync<T> error(Throwable throwable) {
        BasicAsync<T> async = new BasicAsync<>();
        async.setError(throwable);
        async.complete();
        return async;
    }

    public BasicAsync<T> setResult(T result) {
        this.result = result;
        hasResult = true;
        for (Handler<? super T> handler : snapshot()) {
            handler.handleResult(this, result);
        }
        return this;
    }

    public BasicAsync<T> setError(Throwable throwable) {
        error = throwable;
        for (Handler<? super T> handler : snapshot()) {
            handler.handleError(this, throwable);
        }
        return this;
    }

    public BasicAsync<T> complete() {
        complete = true;
        for (Handler<? super T> handler : snapshot()) {
            handler.handleComplete(this);
        }
        return this;
    }

    @Override
    public Async<T> addHandler(Handler<? super T> handler) {
        if (cancelled) {
            return this;
        }
        handlers.add(handler);
        if (hasResult) {
            handler.handleResult(this, result);
        }
        if (error != null) {
            handler.handleError(this, error);
        }
        if (complete) {
            handler.handleComplete(this);
        }
        return this;
    }

    @Override
    public Async<T> onResult(final ResultHandler<? super T> resultHandler) {
        return addHandler(new Handler<T>() {
            @Override
            public void handleResult(Async<?> async, T value) {
                resultHandler.handleResult(async, value);
            }

            @Override
            public void handleError(Async<?> async, Throwable throwable) {
            }

            @Override
            public void handleComplete(Async<?> async) {
            }
        });
    }

    @Override
    public Async<T> onError(final ErrorHandler errorHandler) {
        return addHandler(new Handler<T>() {
            @Override
            public void handleResult(Async<?> async, T value) {
            }

            @Override
            public void handleError(Async<?> async, Throwable throwable) {
                errorHandler.handleError(async, throwable);
            }

            @Override
            public void handleComplete(Async<?> async) {
            }
        });
    }

    @Override
    public Async<T> onComplete(final CompletionHandler completionHandler) {
        return addHandler(new Handler<T>() {
            @Override
            public void handleResult(Async<?> async, T value) {
            }

            @Override
            public void handleError(Async<?> async, Throwable throwable) {
            }

            @Override
            public void handleComplete(Async<?> async) {
                completionHandler.handleComplete(async);
            }
        });
    }

    @Override
    public <R> Async<R> chain(final Function<? super T, Async<R>> function) {
        final BasicAsync<R> chained = new BasicAsync<>();
        addHandler(new Handler<T>() {
            private boolean handedOn;

            @Override
            public void handleResult(Async<?> async, T value) {
                handedOn = true;
                function.apply(value).addHandler(new Handler<R>() {
                    @Override
                    public void handleResult(Async<?> next, R nextValue) {
                        chained.setResult(nextValue);
                    }

                    @Override
                    public void handleError(Async<?> next, Throwable throwable) {
                        chained.setError(throwable);
                    }

                    @Override
                    public void handleComplete(Async<?> next) {
                        chained.complete();
                    }
                });
            }

            @Override
            public void handleError(Async<?> async, Throwable throwable) {
                chained.setError(throwable);
            }

            @Override
            public void handleComplete(Async<?> async) {
                // With a result, the async made from it completes the chain.
                if (!handedOn) {
                    chained.complete();
                }
            }
        });
        return chained;
    }

    @Override
    public <R> Async<R> map(final Function<? super T, R> function) {
        final BasicAsync<R> mapped = new BasicAsync<>();
        addHandler(new Handler<T>() {
            @Override
            public void handleResult(Async<?> async, T value) {
                mapped.setResult(function.apply(value));
            }

            @Override
            public void handleError(Async<?> async, Throwable throwable) {
                mapped.setError(throwable);
            }

            @Override
            public void handleComplete(Async<?> async) {
                mapped.complete();
            }
        });
        return mapped;
    }

    /** Handlers hear nothing more after this. */
    @Override
    public void cancel() {
        cancelled = true;
        handlers.clear();
    }

    private List<Handler<? super T>> snapshot() {
        return new ArrayList<>(handlers);
    }
}
