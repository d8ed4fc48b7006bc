package com.selrator.appex.core.api.user

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import kotlinx.serialization.Serializable

/**
 * Top-level class, representing the results of a commute query. This class is
 * made up of two objects: the [commutes] list and the [query] object (containing details
 * about the `CommuteRequest` that was made to generate the list of commutes).
 * @property commutes The list of suggested commutes.
 * @property query the object containing the details of the request.
 */
@Serializable
@Parcelize
data class UserCommutes(
    @get:JvmName(name = "getCommutes")
    val commutes: List<Commute>,
    @get:JvmName(name = "getQuery")
    val query: CommuteRequest
) : Parcelable
