/*
 * Shared no-op continuation: resuming it discards the result, and its context is the empty
 * coroutine context.
 */
package coroutines.flow;

final class EmptyContinuation implements kotlin.coroutines.Continuation {
    public static final EmptyContinuation INSTANCE;
    private static final kotlin.coroutines.CoroutineContext emptyContext;

    @Override
    public kotlin.coroutines.CoroutineContext getContext() {
        return emptyContext;
    }

    @Override
    public void resumeWith(Object arg) {
    }

    private EmptyContinuation() {
    }

    static {
        // INSTANCE is built before emptyContext is assigned. That order is fine because the
        // constructor never reads the field.
        INSTANCE = new EmptyContinuation();
        emptyContext = kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
    }
}
