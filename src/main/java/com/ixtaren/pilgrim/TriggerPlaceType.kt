package com.ixtaren.pilgrim

import java.util.Locale

enum class TriggerPlaceType {
  /** Use this if you'd like to use a category ID to monitor with the Trigger */
  CATEGORY,
  /** Use this if you'd like to use a place ID to monitor with the Trigger */
  PLACE,

  /** Use this if you'd like to use a chain ID to monitor with the Trigger */
  CHAIN,

  /** Use this if you'd like to work with all type of places. */
  ALL;

  companion object {
    @JvmStatic
    internal fun valueOfIgnoreCase(value: String?): TriggerPlaceType? {
      // Locale.US keeps locale-specific case rules from changing the name. Null gives null, and an
      // unknown name makes valueOf throw.
      return value?.let { TriggerPlaceType.valueOf(it.toUpperCase(Locale.US)) }
    }
  }
}
