/*
 * Converts a size with its unit to bytes at 1024 per step, so 2 MEGABYTES gives 2 * 1024 * 1024 =
 * 2097152 bytes.
 */
package com.selrator.appex.core.api.measurements

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An amount of storage, such as the size of the http cache.
 */
@Parcelize
class StorageConverter(
    private val size: Long,
    private val unit: StorageUnit
) : Parcelable {

    fun toBytes(): Long = when (unit) {
        StorageUnit.KILOBYTES -> size * BYTES_PER_KILOBYTE
        // Long multiplication wraps silently past Long.MAX_VALUE, which for MEGABYTES happens
        // above about 8.8 trillion.
        StorageUnit.MEGABYTES -> size * BYTES_PER_KILOBYTE * BYTES_PER_KILOBYTE
    }

    enum class StorageUnit {
        KILOBYTES,
        MEGABYTES
    }

    private companion object {
        const val BYTES_PER_KILOBYTE = 1024L
    }
}
