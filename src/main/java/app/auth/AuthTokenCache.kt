/*
 * Attaches auth tokens to a request for each type in the request data's authTypes list. It uses a
 * process-wide cache keyed by auth type. For each type it takes the cached token or asks the
 * helper from dataLoadHelper for a new one, then lets that helper add it.
 */
package app.auth

import app.data.JsonData
import com.melvero.common.data.DataLoadHelperInterface
import com.melvero.common.network.BaseHttpRequest

abstract class AuthTokenCache {
  companion object {

    // Map storing token cache for auth types
    private val tokenCache = HashMap<String, String>()

    fun applyAuthToken(request: BaseHttpRequest,
                       data: JsonData,
                       dataLoadHelper: DataLoadHelperInterface): BaseHttpRequest {
      var authTypes = listOf<String>()

      if (data.hasKey("authTypes")) {
        authTypes = data.getStringList("authTypes")
      }

      if (authTypes.isEmpty()) return request

      for (authType in authTypes) {
        applyAuthToken(request, authType, dataLoadHelper)
      }
      return request
    }

    private fun applyAuthToken(m: BaseHttpRequest,
                               authType: String,
                               dataLoadHelper: DataLoadHelperInterface): BaseHttpRequest {

      if (authType.isEmpty()) return m

      var i = m

      val authTokenHelper = dataLoadHelper.getAuthTokenHelper()

      var authToken = if (tokenCache.containsKey(authType)) tokenCache[authType].toString() else ""

      // An empty cached value falls through to a fresh fetch. Only non-empty tokens are stored, so
      // a failed fetch is retried on the next request.
      if (authToken.isEmpty()) authToken = authTokenHelper.getNewAuthToken(authType)

      if (authToken.isNotEmpty()) tokenCache[authType] = authToken

      i = authTokenHelper.addAuthToken(i, authToken, authType)

      return i
    }
  }
}
