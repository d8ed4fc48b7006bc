@file:JvmName("LocationProviderKt")

package com.melvero.permissionlocation

import android.location.Location

import java.util.concurrent.TimeUnit

/* How long until the location request is automatically cancelled. */
internal val ONE_TIME_REQUEST_EXPIRATION_DURATION_MS = TimeUnit.SECONDS.toMillis(30)

/**
 * The duration until the last location update is considered too old.
 */
private val ACCEPTABLE_LOCATION_AGE_MS = TimeUnit.MINUTES.toMillis(30)

/**
 * 15 s timeout, also used as the system provider's minimum update interval.
 */
internal val LOCATION_TIMEOUT = TimeUnit.SECONDS.toMillis(15)
internal const val MIN_PROVIDER_DIST = 10f
internal const val NULL_LOCATION = "Received an invalid location."

/**
 * Null is never fresh; a fix 31 minutes old exceeds the 30 minute limit.
 */
fun Location?.isFresh(): Boolean =
    this != null && System.currentTimeMillis() - this.time < ACCEPTABLE_LOCATION_AGE_MS
