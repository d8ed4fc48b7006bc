/*
 * Rethrows an abort exception unless its owner is the given collector, compared by reference.
 */
package coroutines.flow;

public abstract class FlowAbortChecks {
    public static final void checkOwner(FlowAbortException arg, kotlinx.coroutines.flow.FlowCollector arg2) {
         if (arg.owner != arg2) {
             throw arg;
         }
    }
}
