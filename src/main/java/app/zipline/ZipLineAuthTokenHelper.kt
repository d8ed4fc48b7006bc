/*
 * Supplies and attaches HTTP Basic credentials for the ZipLine auth type. Any other auth type gets
 * an empty token and an unchanged request.
 */
package app.zipline

import android.util.Base64
import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.melvero.common.network.AuthTokenHelperI
import com.melvero.common.network.BaseHttpRequest
import java.nio.charset.Charset

class ZipLineAuthTokenHelper : AuthTokenHelperI {

    override fun getNewAuthToken(authType: String): String {
        if (authType == "ZipLine") {
            // Resolves to "key:value" from the app configuration
            val authKey = ContentStringUtils.resolveAll("|~ CurrentAppConfig.zipLineApiAuthKey ~|:|~ CurrentAppConfig.zipLineApiAuthValue ~|", null)

            // The resolved pair is UTF-8 encoded, then Base64 encoded without line breaks, which
            // is the form an HTTP Basic Authorization header carries.
            val authKeyBytes = authKey.toByteArray(Charset.forName("UTF-8"))
            return Base64.encodeToString(authKeyBytes, Base64.NO_WRAP)
        }
        return ""
    }

    override fun isTokenValid(authType: String, token: String): Boolean {
        if (authType == "ZipLine") {
            return true
        }
        return true
    }

    override fun addAuthToken(request: BaseHttpRequest, authToken: String, authType: String): BaseHttpRequest {
        if (authType == "ZipLine") {
            // Only the ZipLine type sets a header. The request is changed in place and the same
            // object is returned.
            request.putHeader("Authorization", "Basic $authToken")
        }
        return request
    }

}
