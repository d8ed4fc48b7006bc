package app.data

/**
 * Hook DataLoader calls with a container key and its new data just before DataStore.put stores it
 * (once for a first response, once for the merged data). Nothing in the code shows what the hook
 * did: DataStore.put already announces the change (DATA_CHANGED broadcast, or queued while paused)
 * and DataLoader fires "<key>Available" itself. So this is the plainest form that does no harm: it
 * does nothing and leaves the data unchanged.
 */
object CollisionEvent {

    @JvmStatic
    fun onDataUpdated(key: String, data: JsonData) {
    }
}
