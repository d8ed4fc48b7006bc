package com.melvero.common.data

import com.melvero.common.network.AuthTokenHelperI

/**
 * Callbacks a module hands to the host's data loader with an API action: the URL, the auth
 * tokens, and the response before (standardizeResponse) and after (manipulateResponse) the host
 * reads it.
 */
interface DataLoadHelperInterface {

    fun buildUrl(path: String): String

    fun getAuthTokenHelper(): AuthTokenHelperI

    fun isHTTPErrorNeeded(): Boolean

    fun manipulateResponse(actionName: String, data: Map<String, Any?>): Map<String, Any?>?

    fun standardizeResponse(loadData: Map<String, Any?>, response: String): String?
}
