/*
 * Collects key-value debug events in one process-wide instance. put is synchronized so several
 * threads can append, and the list keeps duplicates and null keys or values.
 */
package app.crypto

/**
 * Holds the app's debug events in the order they were put, each a key and a value, e.g.
 * "GOTOINPROGRESS" "running" when a go-to starts and "success" when its page has resumed.
 */
class DebugTracker {
    companion object {
        fun getInstance(): DebugTracker {
            return InstanceHolder.instance
        }
    }

    private object InstanceHolder {
        val instance = DebugTracker()
    }

    private val events = ArrayList<Pair<String?, String?>>()

    @Synchronized
    fun put(key: String?, value: String?) {
        events.add(Pair(key, value))
    }
}
