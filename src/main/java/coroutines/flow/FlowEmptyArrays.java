/*
 * Shared zero-length continuation array. Because it has no elements, one instance can serve every
 * caller.
 */
package coroutines.flow;

public abstract class FlowEmptyArrays {
    public static final kotlin.coroutines.Continuation[] EMPTY_ARRAY = new kotlin.coroutines.Continuation[0];
}
