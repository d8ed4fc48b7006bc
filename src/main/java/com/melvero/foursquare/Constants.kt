/*
 * Holds the Foursquare module's string keys: action and attribute names, the API actions file
 * name, and the prefix put before HTTP codes when building error codes.
 */
package com.melvero.foursquare

object Constants {
    const val FOURSQUARE_MCS = "MCS_FOURSQUARE"
    const val FOURSQUARE_SDK_INITIALISED = "pilgrimSDKInitialized"
    const val ACTION_OPTOUT_OF_DATASALE = "FSQOPTOUTOFDATASALE"
    const val ATTRIBUTE_OPTOUT_OF_DATASALE = "optOutOfDataSale"
    const val ATTRIBUTE_NAME = "name"
    const val FOURSQUARE_API_ACTIONS_FILENAME = "FoursquareApiActions.json"
    const val FOURSQUARE_ERROR_CODE_PREFIX = "519"

    class IOException : RuntimeException()
}
