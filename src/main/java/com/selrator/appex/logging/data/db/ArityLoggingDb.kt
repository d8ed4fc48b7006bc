/*
 * Declares the Room database holding the event table and exposing its generated EventDao, with
 * fixed file name and schema version.
 */
package com.selrator.appex.logging.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.selrator.appex.logging.data.db.dao.EventDao
import com.selrator.appex.logging.data.db.table.EventModel

/**
 * Entry point for logging db to provide generated dao
 */
@Database(
    entities = [
        EventModel::class
    ],
    version = ArityLoggingDb.DB_VERSION,
    exportSchema = false,
)
abstract class ArityLoggingDb : RoomDatabase() {

    abstract fun eventDao(): EventDao

    companion object {
        const val DB_NAME = "arity_logging"
        /**
         * Raising this needs a Room migration, since the builder here adds none.
         */
        const val DB_VERSION = 1
    }
}
