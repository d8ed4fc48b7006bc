/*
 * One eagerly built instance passes trace names straight to FirebasePerformance, so each newTrace
 * call yields a separate Trace that the caller starts and stops.
 */
package perf;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * Hands out Firebase Performance traces, as ComponentFragment times each page load with one.
 */
public final class PerfTraceFactory {
    private static final PerfTraceFactory INSTANCE = new PerfTraceFactory();

    private PerfTraceFactory() {
    }

    public static PerfTraceFactory getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return FirebasePerformance.getInstance().newTrace(name);
    }
}
