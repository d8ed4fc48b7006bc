/*
 * Maps one logged event to a row of the event table; an eventId of 0 lets Room assign the key on
 * insert.
 */
package com.selrator.appex.logging.data.db.table

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "event")
class EventModel(
    val eventJson: String,
    val savedDate: Long = System.currentTimeMillis(),
    val updatedDate: Long? = null,
    val synced: Boolean = false,
    @PrimaryKey(autoGenerate = true) val eventId: Long = 0,
)
