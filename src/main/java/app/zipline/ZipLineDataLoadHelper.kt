/*
 * Plugs ZipLine into the shared data loader: it supplies the ZipLine token helper, passes paths
 * through unchanged, sends responses through ZipLineResponseStore, and rewrites raw responses into
 * one shape. standardizeResponse tries four steps in order: a success template keyed by httpCode,
 * an error template keyed by httpCode, an HTML error template, and finally the service's own Error
 * block. It returns at the first one that applies.
 */
package app.zipline

import app.data.JsonData
import bridge.DataConverter
import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.melvero.common.data.DataLoadHelperInterface
import com.melvero.common.network.AuthTokenHelperI

class ZipLineDataLoadHelper : DataLoadHelperInterface {
  override fun getAuthTokenHelper(): AuthTokenHelperI {
    return ZipLineAuthTokenHelper()
  }

  override fun buildUrl(path: String): String {
    return path
  }

  override fun isHTTPErrorNeeded(): Boolean {
    return true
  }

  override fun manipulateResponse(actionName: String, mapData: Map<String, Any?>): Map<String, Any?>? {
    // The map is converted to JsonData so the store can save token fields, then converted back for
    // the loader.
    val storeResult = ZipLineResponseStore.processAction(actionName, DataConverter.toJsonData(mapData))
    return storeResult?.let { DataConverter.toMap(it)?.toMap() }
  }

  override fun standardizeResponse(mapData: Map<String, Any?>, response: String): String {
    val info = DataConverter.toJsonData(mapData)
    val result = JsonData(response)

    if (result.isEmpty)
      return ""

    val httpCode = result.getString("httpCode")

    val successHandling = info.getData("successHandling")
    // Templates are resolved against the raw response and deep-merged into it. For example, an
    // httpCode of 200 with a successHandling entry under "200" marks the response SUCCESS.
    if (successHandling != null && !successHandling.isEmpty && successHandling.hasKey(httpCode)) {
      val successMapping = successHandling.getData(httpCode)
      val successTemplate = successMapping.toString()
      val responseString = ContentStringUtils.resolveTemplate(successTemplate, result)
      val responseData = JsonData(responseString)
      result.deepReplace(responseData)
      result.putString("responseCode", "SUCCESS")
      return result.toString()
    }

    val errorHandling = info.getData("errorHandling")
    if (errorHandling != null && !errorHandling.isEmpty) {
      val errorCode = result.getString("httpCode")
      if (errorHandling.hasKey(errorCode)) {
        val errorMapping = errorHandling.getData(errorCode)
        val errorTemplate = errorMapping.toString()
        val responseString = ContentStringUtils.resolveTemplate(errorTemplate, result)
        val responseData = JsonData(responseString)
        // Unlike the success path, a mapped error leaves responseCode unset.
        result.deepReplace(responseData)

        return result.toString()
      } else if (info.hasKey("responseFormat") && info.getString("responseFormat") == "html") {
        val htmlResult = result.getString("html")
        if (htmlResult.isEmpty()) {
          // With no entry for this code and no html body, the whole errorHandling block serves as
          // the template. The raw error text fills errors[0].errorMessage only when the template
          // left it blank.
          val errorTemplate = errorHandling.toString()
          val responseString = ContentStringUtils.resolveTemplate(errorTemplate, result)
          val responseData = JsonData(responseString)

          if (result.hasKey("error") && hasNoErrors(responseData)) {
            responseData.putStringByPath("errors[0].errorMessage", result.getString("error"))
          }

          result.deepReplace(responseData)

          return result.toString()
        }
      }
    }

    // A response that no template handled and that has no Error block counts as success.
    if (!result.hasKey("Error")) {
      result.putString("responseCode", "SUCCESS")
      return result.toString()
    }

    val errorData = JsonData()

    val errorId = result.getString("Error.ID")
    // An Error.ID that is missing or not an integer string is treated as an error. Zero counts as success.
    val errorCode = errorId.toIntOrNull()
    if (errorCode != 0) {
      val errorCodePrefix = if(info.hasKey("defaultErrorPrefix")) {
        val prefix = info.getString("defaultErrorPrefix")
        if (prefix.length > 0) info.getString("defaultErrorPrefix") else "26"
      } else {
        "26"
      }

      // Prefix and ID are joined as text. With no usable defaultErrorPrefix and an Error.ID of
      // 105, errorCode becomes 26105.
      errorData.putString("errorCode", errorCodePrefix + errorId)
      errorData.putString("errorMessage", result.getString("Error.Message"))

      result.addToList("errors", errorData)
    } else {
      result.putString("responseCode", "SUCCESS")
    }

    return result.toString()
  }

  fun hasNoErrors(data: JsonData): Boolean {
    return data.getString("errors[0].errorMessage").isEmpty()
  }
}
