/*
 * Coroutine context that keeps a failure in a public field and forwards every context operation to
 * the wrapped context.
 */
package coroutines.flow;

import kotlin.jvm.functions.Function2;

public final class FailedCoroutineContext implements kotlin.coroutines.CoroutineContext {
    public final Throwable failure;
    private final kotlin.coroutines.CoroutineContext delegate;

    public FailedCoroutineContext(Throwable error, kotlin.coroutines.CoroutineContext context) {
        this.failure = error;
        this.delegate = context;
    }

    @Override
    public kotlin.coroutines.CoroutineContext plus(kotlin.coroutines.CoroutineContext arg) {
        return delegate.plus(arg);
    }

    @Override
    public kotlin.coroutines.CoroutineContext.Element get(kotlin.coroutines.CoroutineContext.Key key) {
        return delegate.get(key);
    }

    @Override
    public kotlin.coroutines.CoroutineContext minusKey(kotlin.coroutines.CoroutineContext.Key key) {
        return delegate.minusKey(key);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return delegate.fold(initial, operation);
    }
}
