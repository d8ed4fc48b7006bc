/*
 * Defines suspend operations to store, read, mark and purge logged events in the event table.
 */
package com.selrator.appex.logging.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.selrator.appex.logging.data.db.table.EventModel

/**
 * All db operations in one place
 */
@Dao
interface EventDao {

    @Insert
    suspend fun save(vararg event: EventModel)

    @Delete
    suspend fun delete(vararg event: EventModel)

    /**
     * With the default false, returns only events not yet marked as synced.
     */
    @Query("Select * from event where synced=:synced")
    suspend fun query(synced: Boolean = false): List<EventModel>

    @Query("Select * from event")
    suspend fun queryAll(): List<EventModel>

    /**
     * The default true removes only rows already marked synced, leaving pending ones.
     */
    @Query("Delete from event where synced=:synced")
    suspend fun deleteSyncedItems(synced: Boolean = true)

    /**
     * Sets the synced flag and stamps updatedDate on each listed id, with the date defaulting to
     * call time.
     */
    @Query("Update event Set synced=:synced, updatedDate=:date Where eventId In (:eventIds)")
    suspend fun updateSyncStatus(eventIds: LongArray, synced: Boolean, date: Long = System.currentTimeMillis())
}
