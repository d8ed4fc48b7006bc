package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.beans.CoreEngineError;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that hands each published error to every registered listener.
 */
public final class ErrorManager {

    private List<ErrorListener> listeners = new ArrayList<>();
    private static ErrorManager instance;

    public interface ErrorListener {
        void onError(CoreEngineError error);
    }

    /**
     * @return ErrorManager singleton
     */
    public static ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    /**
     * Publish an error to all registered error listeners
     *
     * @param error error to publish
     */
    public void publishError(CoreEngineError error) {
        if(error==null){
            DiagnosticLogger.logDebugTagged("ErrorManager", "publishError", "error == null");
        }
        else {
            // Listeners run on the publishing thread, each listener registered when the error was
            // published. A listener may add or remove listeners from onError (the engine's removes
            // itself when the error shuts the engine down).
            List<ErrorListener> registered;
            synchronized (listeners) {
                registered = new ArrayList<>(listeners);
            }
            for (ErrorListener listener : registered) {
                listener.onError(error);
            }
        }

    }

    /**
     * Add an error listener
     *
     * @param listener error listener to add
     * @return boolean
     */
    public boolean addListener(ErrorListener listener) {
        boolean result = false;
        synchronized (listeners) {
            // Equal listeners are ignored. Returns true only when the listener was added.
            if(!listeners.contains(listener)) {
                listeners.add(listener);
                result = true;
            }
        }
        return result;
    }

    /**
     * Remove an error listener
     *
     * @param listener error listener to remove
     * @return boolean
     */
    public boolean removeListener(ErrorListener listener) {
        boolean result = false;
        synchronized (listeners) {
            // Returns false when the listener was not registered.
            if(listeners.contains(listener)) {
                listeners.remove(listener);
                result = true;
            }
        }
        return result;
    }

    /**
     * Constructor to make Singleton.
     */
    private ErrorManager() { }
}
