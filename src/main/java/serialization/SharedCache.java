/*
 * Each instance owns its own ConcurrentHashMap, which the static getCache accessor hands to code
 * in the package.
 */
package serialization;

import java.util.concurrent.ConcurrentHashMap;

final class SharedCache {

	private final ConcurrentHashMap cache;

	public SharedCache() {
		this.cache = new ConcurrentHashMap();
	}

	public static final ConcurrentHashMap getCache(SharedCache cache) {
		return cache.cache;
	}
}
