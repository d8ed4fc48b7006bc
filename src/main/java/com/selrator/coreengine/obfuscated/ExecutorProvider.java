/*
 * Hands out single-thread executors by name, creating them on first use and caching them in a
 * static map. The named getters are fixed keys for getExecutor: tasks under one name run one at a
 * time in submission order, while tasks under different names run on separate threads. An executor
 * that has been shut down is replaced on the next request, so shutting one down does not stop
 * later callers from submitting work under that name.
 */
package com.selrator.coreengine.obfuscated;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorProvider {
    /**
     * The map holds at most one executor per name.
     */
    private static final Map<String, ExecutorService> executors = new HashMap<>();

    public static ExecutorService getLoggerExecutor() {
        return getExecutor("LoggerExecutor");
    }

    public static ExecutorService getMockExecutor() {
        return getExecutor("MockExecutor");
    }

    public static ExecutorService getAccelerometerExecutor() {
        return getExecutor("AccelerometerExecutor");
    }

    public static ExecutorService getGyroExecutor() {
        return getExecutor("GyroExecutor");
    }

    public static ExecutorService getProdLoggerExecutor() {
        return getExecutor("ProdLoggerExecutor");
    }

    public static ExecutorService getDevLoggerExecutor() {
        return getExecutor("DevLoggerExecutor");
    }

    public static ExecutorService getFileProcessExecutor() {
        return getExecutor("FileProcessExecutor");
    }

    public static ExecutorService getBarometerExecutor() {
        return getExecutor("BarometerExecuter");
    }

    public static ExecutorService getTransitionLoggerExecutor() {
        return getExecutor("TransitionLoggerExecutor");
    }

    public static ExecutorService getGravityExecutor() {
        return getExecutor("GravityExecutor");
    }

    public static ExecutorService getCollisionDataExecutor() {
        return getExecutor("CollisionDataInstance");
    }

    public static ExecutorService getDataExchangeExecutor() {
        return getExecutor("DataExchangeInstance");
    }

    public static ExecutorService getRawDataExecutor() {
        return getExecutor("RawDataExecutorInstance");
    }

    public static ExecutorService getProcessedGpsRawDataExecutor() {
        return getExecutor("ProcessedGPSRawDataExecutorInstance");
    }

    // Returns the cached single-thread executor for the name, recreating it once shut down
    public static ExecutorService getExecutor(String name) {
        ExecutorService service = executors.get(name);
        // An executor found shut down or terminated is replaced rather than returned, because it
        // would reject new tasks.
        if (service == null || service.isShutdown() || service.isTerminated()) {
            service = Executors.newSingleThreadExecutor();
            executors.put(name, service);
        }
        return service;
    }
}
