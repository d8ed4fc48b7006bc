/*
 * Matches a venue and a confidence level against one rule: a place type, an optional id and a
 * minimum confidence. matches requires both the confidence check and the venue check to pass. The
 * Builder sets these fields and rejects an empty id unless the type is ALL.
 */
package com.ixtaren.pilgrim

import android.text.TextUtils
import com.ixtaren.api.types.Venue
import com.ixtaren.movement.Confidence
import com.ixtaren.pilgrim.TriggerPlaceType.ALL
import com.ixtaren.pilgrim.TriggerPlaceType.CATEGORY
import com.ixtaren.pilgrim.TriggerPlaceType.CHAIN
import com.ixtaren.pilgrim.TriggerPlaceType.PLACE

/** A trigger that matches venues by category, place, chain or all places, above a minimum confidence. */
open class Trigger @JvmOverloads constructor(
    var type: TriggerPlaceType,
    var id: String?,
    private val minConfidence: Confidence = Confidence.NONE) {

  fun matchesTrigger(confidence: Confidence): Boolean {
    // Compares enum declaration order. With the default NONE, any confidence whose ordinal is not
    // below NONE's passes.
    return confidence.ordinal >= minConfidence.ordinal
  }

  fun matchesTrigger(venue: Venue?): Boolean {
    // A null venue gives false for every type except ALL, which always matches.
    return when (type) {
      CATEGORY -> {
        val id = id
        // Compares ids without regard to case, against the venue's own categories and then the
        // categories of every hierarchy entry.
        venue?.categories?.any { it.id.equals(id, true) } ?: false ||
        venue?.hierarchy?.any { it.categories.any { it.id.equals(id!!, true) } } ?: false
      }
      PLACE -> venue?.id?.equals(id!!, true) ?:false
      // Unlike CATEGORY and PLACE, chain ids are compared with exact case, and a null id never
      // matches.
      CHAIN -> id != null && venue?.venueChains?.any { it.id == id } ?: false
      ALL -> true
    }
  }

  fun matches(venue: Venue?, confidence: Confidence): Boolean {
    // The venue is only examined when the confidence check passes.
    return matchesTrigger(confidence) && matchesTrigger(venue)
  }

  class Builder() {
    private var id: String? = null
    private var minConfidence = Confidence.NONE
    /**
     * If neither the type constructor nor type() sets this, build() throws on first access.
     */
    private lateinit var type: TriggerPlaceType

    constructor(type: TriggerPlaceType): this() {
      this.type = type
    }

    fun id(id: String) = apply { this.id = id }

    fun minConfidence(minConfidence: Confidence) = apply { this.minConfidence = minConfidence }

    fun type(type: TriggerPlaceType) = apply { this.type = type }

    fun build(): Trigger {
      // A null or empty id is rejected for CATEGORY, PLACE and CHAIN alike.
      return if (type != ALL && TextUtils.isEmpty(id)) {
        throw IllegalArgumentException("For category or place types, you need to pass an ID")
      } else {
        Trigger(type, id, minConfidence)
      }
    }
  }
}
