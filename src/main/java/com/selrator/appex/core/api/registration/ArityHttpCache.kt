package com.selrator.appex.core.api.registration

import com.selrator.appex.core.api.measurements.StorageConverter
import com.selrator.appex.core.api.measurements.TimeConverter
import java.util.concurrent.TimeUnit

/**
 * The properties used for configuring the http cache feature
 * @param isEnabled Enable /disable http cache feature used in the communication with the backend service
 * @param cacheSize This is the cache size for the http cache. By default, cacheSize is set to 100KB.
 * @param activeConnectionDuration keep cache alive is the time for the http cache to be alive when there is an active connection to the backend service
 * @param offlineConnectionDuration the offline connection duration is the time for the http cache to be alive if in case there is no connection to the backend service
 */
class ArityHttpCache(
    val isEnabled: Boolean,
    val cacheSize: StorageConverter = StorageConverter(
        100L,
        StorageConverter.StorageUnit.KILOBYTES
    ),
    val activeConnectionDuration: TimeConverter = TimeConverter(
        30,
        TimeUnit.SECONDS
    ),
    val offlineConnectionDuration:TimeConverter = TimeConverter(
        1,
        TimeUnit.DAYS)
)
