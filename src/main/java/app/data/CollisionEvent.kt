/*
 * Gives DataLoader a point to act on container data just before DataStore stores it.
 */
package app.data

/**
 * Hook DataLoader calls with a container key and its new data just before DataStore.put stores it
 * (once for a first response, once for the merged data). It leaves the data unchanged: DataStore.put
 * announces the change (DATA_CHANGED broadcast, or queued while paused) and DataLoader fires
 * "<key>Available" itself.
 */
object CollisionEvent {

    @JvmStatic
    fun onDataUpdated(key: String, data: JsonData) {
    }
}
