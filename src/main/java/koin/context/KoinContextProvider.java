package koin.context;

import koin.runtime.KoinInstance;

/**
 * Callers get the current Koin instance, or an exception if none is set.
 */
public interface KoinContextProvider {
   KoinInstance get();
}
