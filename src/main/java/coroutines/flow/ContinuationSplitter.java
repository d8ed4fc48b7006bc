package coroutines.flow;

/**
 * Subclasses define both which arguments they take and how they split them.
 */
public abstract class ContinuationSplitter {
    public abstract m9.d_2[] split(Object arg);

    public abstract boolean accepts(Object arg);
}
