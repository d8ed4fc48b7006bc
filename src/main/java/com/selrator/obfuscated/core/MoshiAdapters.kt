package com.selrator.obfuscated.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Looks up a Moshi adapter for [type] without annotations.
 */
object MoshiAdapters {
    /**
     * Looks up the adapter with no qualifier annotations; a null adapter fails with
     * IllegalStateException carrying message.
     */
    fun createAdapter(moshi: Moshi, type: Class<*>, fieldName: String?, message: String): JsonAdapter<Any> {
        val adapter = moshi.adapter<Any>(type, emptySet(), fieldName)
        checkNotNull(adapter) { message }
        return adapter
    }
}
