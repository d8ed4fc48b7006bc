/*
 * Returns the running Koin container. GlobalKoinContext throws IllegalStateException when none has
 * been started.
 */
package koin.context;

import org.koin.core.Koin;

public interface KoinContextProvider {
   Koin get();
}
