/*
 * Holds the identifiers sent in a data sale opt-out request, read and written by Moshi under the
 * same JSON names, with date as whole epoch seconds in string form. The nested Builder gathers
 * values through chained setters and turns the numeric date into text only when build is called.
 */
package com.selrator.appex.core.api.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DataSaleOptOutRequest(
   @Json(name = "adId") val adId: String,
   @Json(name = "orgId") val orgId: String,
   @Json(name = "userId") val userId: String,
   @Json(name = "date") val date: String = "${System.currentTimeMillis() / 1000}"
) {

   class Builder {
      private var adId = ""
      private var orgId = ""
      private var userId = ""
      /**
       * Taken when the Builder is created, not at build time, unless date() replaces it.
       */
      private var date: Long = System.currentTimeMillis() / 1000

      fun adId(adId: String) = apply { this.adId = adId }

      fun orgId(orgId: String) = apply { this.orgId = orgId }

      fun userId(userId: String) = apply { this.userId = userId }

      fun date(date: Long) = apply { this.date = date }

      fun build() = DataSaleOptOutRequest(
         adId = adId,
         orgId = orgId,
         userId = userId,
         date = "$date"
      )
   }
}
