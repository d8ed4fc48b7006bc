/*
 * Cancellation thrown to stop a flow early, tagged with the collector it belongs to. The owner
 * field is transient, so serialization skips it.
 */
package coroutines.flow;

import java.util.concurrent.CancellationException;

public final class FlowAbortException extends CancellationException {
    public final transient kotlinx.coroutines.flow.FlowCollector owner;

    public FlowAbortException(kotlinx.coroutines.flow.FlowCollector owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }

    /**
     * Sets an empty stack trace instead of capturing one.
     */
    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
