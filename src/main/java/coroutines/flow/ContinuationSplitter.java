/*
 * Abstract pair of operations: accepts tests an argument, and split turns an argument into an
 * array of continuations.
 */
package coroutines.flow;

public abstract class ContinuationSplitter {
    public abstract kotlin.coroutines.Continuation[] split(Object arg);

    public abstract boolean accepts(Object arg);
}
