/*
 * Shared constants for the networking layer: HTTP status codes, header and query parameter names,
 * base URLs, endpoint path prefixes and the string names that label dependency bindings.
 */
package com.selrator.appex.core.networking.constants

const val HTTP_RESPONSE_CODE_SUCCESS = 200

const val HTTP_RESPONSE_CODE_NO_CONTENT = 204

const val HTTP_RESPONSE_CODE_LOWER = 200

const val HTTP_RESPONSE_CODE_UPPER = 300

const val HTTP_RESPONSE_CODE_UNAUTHORIZED = 401

const val HTTP_RESPONSE_CODE_FORBIDDEN = 403

const val HTTP_HEADER_AUTHORIZATION = "Authorization"

const val HTTP_HEADER_USER_ID = "userId"

const val HTTP_HEADER_ORG_ID = "orgId"

const val HTTP_HEADER_DEVICE_ID = "deviceId"

const val HTTP_HEADER_TRIP_ID = "tripId"

const val HTTP_QUERY_PARAM_SINCE = "since"

const val HTTP_QUERY_PARAM_TO = "to"

const val HTTP_PRODUCTION_URL = "https://api.telematics.example"

const val HTTP_STAGING_URL = "https://api-staging.telematics.example"

const val FUEL_EFFICIENCY_BASE_URL = "fuelefficiency/v2/insights"

const val MOBILITY_SCORE_BASE_URL = "mobilityscore/v1/insights"

/**
 * These strings are Koin qualifier names passed to named(); the no-auth Retrofit is bound under
 * FACTORY_NO_AUTH, so changing a value changes the key every caller must resolve.
 */
const val FACTORY_AUTH = "FactoryWithAuth"

const val FACTORY_NO_AUTH = "FactoryNoAuth"

const val NETWORKING_AUTH = "NetworkingWithAuth"

const val NETWORKING_NO_AUTH = "NetworkNoAuth"
