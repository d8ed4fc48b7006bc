package com.ixtaren.movement;

/**
 * Where the SDK reports exceptions it catches; the app decides how they are recorded.
 */
public interface ExceptionHandler {
    void logException(Throwable t);
}
