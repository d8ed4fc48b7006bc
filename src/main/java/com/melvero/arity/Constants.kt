/*
 * String keys shared across the arity package: action names, data-manager keys, member-attribute
 * field names and config placeholders. Keeping them here lets event tasks and the provider read
 * the same stored data under identical keys.
 */
package com.melvero.arity

object Constants {

    const val ARITY_TAG = "ArityLogTag"

    const val ACTION_ARTIY_START_SDK = "ARITYSTARTSDK"
    const val ACTION_ARITY_OPTOUT_USER = "ARITYOPTOUTUSER"
    const val ACTION_ARITY_OPTOUT_OF_DATASALE = "ARITYOPTOUTOFDATASALE"
    const val ACTION_ARITY_LOGOUT_USER = "ARITYLOGOUTUSER"
    const val ACTION_ARITY_SHUTDOWN_USER = "ARITYSHUTDOWNUSER"
    const val ACTION_FETCH_ARITY_TRIPS = "FETCHARITYTRIPS"
    const val ACTION_START_MOCK_TRIP = "STARTMOCKTRIP"
    const val ACTION_STOP_MOCK_TRIP = "STOPMOCKTRIP"
    const val ACTION_GET_ARITY_USER_SCORE = "GETARITYUSERSCORE"
    const val ACTION_GET_ARITY_AD = "GETARITYAD"

    /**
     * The key under derivedData → thirdPartyAttributes in the stored member attributes where the
     * arity entry is kept.
     */
    const val ARITY_MCS = "MCS_ARITY"

    const val ARITY_APP_CONFIGURATION = "AppConfigurationArity"
    const val ARITY_ADS_DATA = "ArityAdsData"
    const val ARITY_ADS_PREREQUISITES = "ARITY_ADS_PREREQUISITES"
    const val ARITY_USER_SCORE_DATA = "ArityUserScoreData"

    const val ARITY_ENABLED = "|~ CurrentAppConfig.arityEnabled ~|"
    const val ARITY_CLIENT_ID = "|~ CurrentAppConfig.arityClientId ~|"
    const val ARITY_CLIENT_SECRET = "|~ CurrentAppConfig.arityClientSecret ~|"

    const val ARITY_API_ACTIONS_FILENAME = "ArityApiActions.json"

    // MEMBER ATTRIBUTES
    const val ARITY_ORG_ID = "orgId"
    /**
     * Field names inside that arity entry; mArityProvider compares these three stored ids with the
     * ids the SDK reports.
     */
    const val ARITY_USER_ID = "userId"
    const val ARITY_DEVICE_ID = "deviceId"
    /**
     * Read as a boolean; only an explicit true triggers the SDK data-sale opt-out.
     */
    const val ARITY_OPTOUT_OF_DATASALE = "optOutOfDataSale"
    const val ARITY_NAME = "name"
    const val ARITY_ADID = "adId"

    const val ARITY_SDK_INITIALISED = "aritySDKInitialized"

    const val ARITY_ERROR_CODE_PREFIX = "1101"

    class IOException : RuntimeException()

}
