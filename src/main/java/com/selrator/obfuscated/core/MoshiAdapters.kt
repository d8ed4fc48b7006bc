package com.selrator.obfuscated.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Looks up a Moshi adapter for [type] without annotations.
 */
object MoshiAdapters {
    /**
     * Looks up the adapter with no qualifier annotations; a null adapter fails with
     * IllegalStateException carrying message.
     */
    fun <T> createAdapter(moshi: Moshi, type: Type?, fieldName: String?, message: String): JsonAdapter<T> {
        val adapter = moshi.adapter<T>(type!!, emptySet(), fieldName)
        checkNotNull(adapter) { message }
        return adapter
    }
}
