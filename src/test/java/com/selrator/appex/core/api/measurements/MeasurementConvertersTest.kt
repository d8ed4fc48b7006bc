package com.selrator.appex.core.api.measurements

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The conversions the keep-alive alarm and the http cache rest on: interval lengths and cache
 * sizes in the units the platform calls take.
 */
class MeasurementConvertersTest {

    @Test
    fun timeAndStorageConvert() {
        assertEquals(3_600_000.0, TimeConverter(1, TimeUnit.HOURS).toMilliseconds(), 0.0)
        assertEquals(15.0, TimeConverter(900L).toMinutes(), 0.0)
        assertEquals(5L * 1024 * 1024, StorageConverter(5, StorageConverter.StorageUnit.MEGABYTES).toBytes())
        assertEquals(100L * 1024, StorageConverter(100L, StorageConverter.StorageUnit.KILOBYTES).toBytes())
    }
}
