/*
 * Converts DataSaleOptOutRequest to and from a JSON object with the four string fields adId,
 * orgId, userId and date. toJson writes every field in a fixed order through one shared string
 * adapter. fromJson accepts the fields in any order, rejects explicit nulls and uses a bit mask to
 * record whether date was present. If date was read, the public constructor is called directly.
 * Otherwise a defaults constructor is found by reflection and cached in a volatile field, so the
 * class can fill in its own date.
 */
package com.selrator.appex.core.api.registration

import com.selrator.obfuscated.core.MoshiAdapters
import com.selrator.obfuscated.core.StringConcat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as JsonAdapterUtil
import java.lang.reflect.Constructor

internal class DataSaleOptOutRequestJsonAdapter(moshi: Moshi) :
   JsonAdapter<DataSaleOptOutRequest>() {
   /**
    * The indexes 0 to 3 that selectName returns follow this order and pick the branches in
    * fromJson.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("adId", "orgId", "userId", "date")

   private val stringAdapter: JsonAdapter<String> = MoshiAdapters.createAdapter(
      moshi, String::class.java, "adId", "adapter(...)"
   )

   @Volatile
   private var constructorRef: Constructor<DataSaleOptOutRequest>? = null

   public override fun toJson(writer: JsonWriter, value_: DataSaleOptOutRequest?) {
      if (value_ == null) {
         // A null request cannot be written; a caller that needs null output must use the nullSafe
         // wrapper.
         throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("adId")
      stringAdapter.toJson(writer, value_.adId)
      writer.name("orgId")
      stringAdapter.toJson(writer, value_.orgId)
      writer.name("userId")
      stringAdapter.toJson(writer, value_.userId)
      writer.name("date")
      stringAdapter.toJson(writer, value_.date)
      writer.endObject()
   }

   public override fun fromJson(reader: JsonReader): DataSaleOptOutRequest {
      reader.beginObject()
      // All bits start set; bit 3 (value 8) stands for the date parameter and is cleared once date
      // is read, so -1 means date must still be defaulted.
      var mask0 = -1
      var adId: String? = null
      var orgId: String? = null
      var userId: String? = null
      var date: String? = null
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            -1 -> {
               // Unknown names and their values are skipped, so extra fields do not make parsing
               // fail.
               reader.skipName()
               reader.skipValue()
            }
            0 -> adId = stringAdapter.fromJson(reader) ?: throw JsonAdapterUtil.unexpectedNull(
               "adId", "adId", reader
            )
            1 -> orgId = stringAdapter.fromJson(reader) ?: throw JsonAdapterUtil.unexpectedNull(
               "orgId", "orgId", reader
            )
            2 -> userId = stringAdapter.fromJson(reader) ?: throw JsonAdapterUtil.unexpectedNull(
               "userId", "userId", reader
            )
            3 -> {
               date = stringAdapter.fromJson(reader) ?: throw JsonAdapterUtil.unexpectedNull(
                  "date", "date", reader
               )
               mask0 = mask0 and 0xfffffff7.toInt()
            }
         }
      }
      reader.endObject()
      // True only when bit 3 alone was cleared, which means date was read; the required fields
      // still throw missingProperty if they were absent.
      if (mask0 == 0xfffffff7.toInt()) {
         return DataSaleOptOutRequest(
            adId = adId ?: throw JsonAdapterUtil.missingProperty("adId", "adId", reader),
            orgId = orgId ?: throw JsonAdapterUtil.missingProperty("orgId", "orgId", reader),
            userId = userId ?: throw JsonAdapterUtil.missingProperty("userId", "userId", reader),
            date = date as String
         )
      }
      // The reflective lookup runs only while the cache is empty; threads that race here each find
      // the same constructor, and either may be stored.
      val localConstructorRef = this.constructorRef ?:
                                DataSaleOptOutRequest::class.java.getDeclaredConstructor(
                                   String::class.java, 
                                   String::class.java, 
                                   String::class.java, 
                                   String::class.java, 
                                   Int::class.javaPrimitiveType, 
                                   JsonAdapterUtil.DEFAULT_CONSTRUCTOR_MARKER
                                ).
                                   also { this.constructorRef = it }
      // For example, JSON with only adId, orgId and userId leaves mask0 at -1 and date null, so
      // the constructor sees bit 3 set and uses the class default date.
      return localConstructorRef.newInstance(adId ?: throw JsonAdapterUtil.missingProperty("adId", "adId", reader),
                                             orgId ?: throw JsonAdapterUtil.missingProperty("orgId", "orgId", reader),
                                             userId ?: throw JsonAdapterUtil.missingProperty("userId", "userId", reader), date, mask0, null)
   }

   public override fun toString(): String {
      return StringConcat.concatWithCapacity(43, "GeneratedJsonAdapter(DataSaleOptOutRequest)", "toString(...)")
   }
}
