package coroutines.flow;

public abstract class FlowEmptyArrays {
    /**
     * A zero-length array has no slots to write, so one instance serves every caller.
     */
    public static final m9.d_2[] EMPTY_ARRAY = new m9.d_2[0];
}
