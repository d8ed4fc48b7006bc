package coroutines.flow;

/**
 * Results passed to resumeWith, including failures, are discarded. Only one instance exists.
 */
final class EmptyContinuation implements m9.d_2 {
    public static final EmptyContinuation INSTANCE;
    private static final m9.g_2 emptyContext;

    @Override
    public m9.g_2 getContext() {
        return emptyContext;
    }

    @Override
    public void resumeWith(Object arg) {
    }

    private EmptyContinuation() {
    }

    static {
        INSTANCE = new EmptyContinuation();
        emptyContext = m9.h_2.d;
    }
}
