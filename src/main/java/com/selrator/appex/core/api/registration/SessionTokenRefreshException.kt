/*
 * A token refresh failure as an exception that can be both parcelled and serialized.
 */
package com.selrator.appex.core.api.registration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Serializing the cause requires a contextual Throwable serializer registered with the format.
 */
@Serializable
@Parcelize
data class SessionTokenRefreshException(
    override val message: String,
    @Contextual
    override val cause: Throwable = Throwable()
) : Exception(message, cause), Parcelable
