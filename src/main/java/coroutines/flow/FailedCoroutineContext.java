package coroutines.flow;

import u9.p_2;

/**
 * All four context operations forward to delegate. failure is only carried as a field, so lookups
 * see the delegate's elements unchanged.
 */
public final class FailedCoroutineContext implements m9.g_2 {
    public final Throwable failure;
    private final m9.g_2 delegate;

    public FailedCoroutineContext(Throwable error, m9.g_2 context) {
        this.failure = error;
        this.delegate = context;
    }

    @Override
    public m9.g_2 M(m9.g_2 arg) {
        return delegate.M(arg);
    }

    @Override
    public m9.g_2.b_2 a(m9.g_2.c_2 key) {
        return delegate.a(key);
    }

    @Override
    public m9.g_2 d(m9.g_2.c_2 key) {
        return delegate.d(key);
    }

    @Override
    public Object h(Object initial, p_2 operation) {
        return delegate.h(initial, operation);
    }
}
