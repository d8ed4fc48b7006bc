/*
 * Base for typed configuration entries kept in one private SharedPreferences file. fetch opens
 * that file lazily, delegates the read to the subclass, and returns defaultValue if the read
 * throws.
 */
package com.selrator.sdk.config.ld

import android.content.Context
import android.content.SharedPreferences

public abstract class ConfigurationKey<T> {
    abstract val keyId: String
    abstract val defaultValue: T

    lateinit var sharedPreferences: SharedPreferences

    private fun initSharedPreferences(context: Context) {
        // The preferences instance is cached per key, so later calls ignore the context passed in.
        if (!this::sharedPreferences.isInitialized) {
            sharedPreferences = context.getSharedPreferences(
                ARITY_CONFIG_PREFERENCES,
                Context.MODE_PRIVATE
            )
        }
    }

    internal fun fetch(context: Context): T {
        initSharedPreferences(context)
        return try {
            fetchSharedPreference()
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * Needs fetch to have run first, because subclasses read the lateinit sharedPreferences, which
     * throws while it is still uninitialized.
     */
    abstract fun saveToSharedPreferences(updatedValue: T): T

    abstract fun fetchSharedPreference(): T
}
