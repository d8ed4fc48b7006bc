/*
 * Provides a Koin module that builds the logging database once, as a singleton.
 */
@file:JvmName("ArityLoggingDbKt")

package com.selrator.appex.logging.data.db

import android.content.Context
import androidx.room.Room
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal fun fetchLoggingDatabaseModule(context: Context? = null) = module {
    single {
        // An explicit context wins; otherwise Koin's Android context is used, which must already
        // be registered.
        Room.databaseBuilder(
            context ?: androidContext(),
            ArityLoggingDb::class.java, ArityLoggingDb.DB_NAME
        ).build()
    }
}
