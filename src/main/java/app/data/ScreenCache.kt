/*
 * Keeps two process-wide LRU caches, "page" and "session", behind one lazily created singleton
 * reached through getInstance. Every method picks a cache by the cacheType string and silently
 * ignores, or returns null for, any other type.
 */
package app.data

import android.util.LruCache

class ScreenCache {
    companion object {
        fun getInstance(): ScreenCache {
            return InstanceHolder.getInstance()
        }
    }

    private object InstanceHolder {
        private val instance = ScreenCache()

        fun getInstance(): ScreenCache {
            return instance
        }
    }

    /**
     * Both caches hold 1024 entries, since LruCache counts each entry as size 1 by default.
     */
    private val maxSize: Int = 1024
    private val pageCache: LruCache<String, Any> = LruCache(maxSize)
    private val sessionCache: LruCache<String, Any> = LruCache(maxSize)

    fun clearByType(cacheType: String) {
        if ("page" == cacheType) {
            pageCache.evictAll()
        } else if ("session" == cacheType) {
            sessionCache.evictAll()
        }
    }

    fun evictAll() {
        pageCache.evictAll()
        sessionCache.evictAll()
    }

    fun getCached(cacheType: String, key: String): Any? {
        if ("page" == cacheType) {
            // An empty cache returns null without a lookup, the same result a missed get gives.
            return if (pageCache.size() > 0) {
                pageCache[key]
            } else {
                null
            }
        } else if ("session" == cacheType) {
            return if (sessionCache.size() > 0) {
                sessionCache[key]
            } else {
                null
            }
        }
        return null
    }

    /**
     * Clears both caches but keeps their current maximum sizes.
     */
    fun reset() {
        evictAll()
    }

    fun put(cacheType: String, key: String, value: Any) {
        if ("page" == cacheType) {
            pageCache.put(key, value)
        } else if ("session" == cacheType) {
            sessionCache.put(key, value)
        }
    }

    /**
     * Shrinking below the current entry count evicts the least recently used entries.
     */
    fun resize(cacheType: String, size: Int) {
        if ("page" == cacheType) {
            pageCache.resize(size)
        } else if ("session" == cacheType) {
            sessionCache.resize(size)
        }
    }
}
