/*
 * Passes mapped data through unchanged and rebuilds the response text by parsing it as JsonData
 * and serializing it again.
 */
package app.data

import com.melvero.common.data.DataLoadHelperInterface
import com.melvero.common.network.AuthTokenHelperI

class PlaceholderDataLoadHelper : DataLoadHelperInterface {
    /**
     * Returns the map it was given, so no action's data is altered.
     */
    override fun manipulateResponse(actionName: String, data: Map<String, Any?>): Map<String, Any?>? {
        return data
    }

    override fun standardizeResponse(loadData: Map<String, Any?>, response: String): String? {
        val json = JsonData(response)
        // An empty parsed result becomes an empty string instead of its serialized form.
        return when {
            json.isEmpty() -> ""
            else -> json.toString()
        }
    }

    override fun buildUrl(path: String): String {
        TODO("Not yet implemented")
    }

    override fun getAuthTokenHelper(): AuthTokenHelperI {
        TODO("Not yet implemented")
    }

    override fun isHTTPErrorNeeded(): Boolean {
        TODO("Not yet implemented")
    }
}
