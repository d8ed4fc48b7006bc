/*
 * Adapts Arity network responses for a shared data loader: URLs pass through unchanged, auth comes
 * from ArityAuthTokenHelper, and raw JSON responses are rewritten into one shape that carries
 * responseCode, any mapped errors, placementId and adId. standardizeResponse tries these in order:
 * a successHandling entry for the HTTP code, an errorHandling entry for it, an HTML fallback over
 * the whole errorHandling map, and finally a default error built from the code. Handler maps are
 * templates run through CommonInit.evaluator against the response map, and the result is merged
 * back into it. manipulateResponse then regroups ad responses under their adId.
 */
package com.melvero.arity

import com.melvero.common.CommonInit
import com.melvero.common.data.DataLoadHelperInterface
import com.melvero.common.extensions.getInt
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getPathValue
import com.melvero.common.extensions.getString
import com.melvero.common.extensions.merge
import com.melvero.common.extensions.putDataToList
import com.melvero.common.extensions.putPathObjectValue
import com.melvero.common.extensions.toJSONString
import com.melvero.common.extensions.toMap
import com.melvero.common.network.AuthTokenHelperI
import java.net.HttpURLConnection
import java.util.HashMap
import java.util.regex.Pattern

class ArityDataLoadHelper : DataLoadHelperInterface {

    /**
     * Paths are used as given, with no base URL prepended.
     */
    override fun buildUrl(path: String): String {
        return path
    }

    override fun getAuthTokenHelper(): AuthTokenHelperI {
        // A new helper instance is created on each call.
        return ArityAuthTokenHelper()
    }

    override fun manipulateResponse(actionName: String, mapData: Map<String, Any?>): Map<String, Any?> {
        // Ad loads are nested under their own adId key. For example, adId "a1" gives {"a1": data,
        // "httpCode": ..., "responseCode": ...}, and httpCode defaults to 404 when it is absent.
        if (actionName == "GETARITYAD") {
            val mapArityAd: HashMap<String, Any?> = HashMap()
            mapArityAd[mapData.getString("adId")!!] = mapData
            mapArityAd["httpCode"] = mapData.getInt("httpCode", HttpURLConnection.HTTP_NOT_FOUND)
            mapArityAd["responseCode"] = mapData.getString("responseCode")
            return mapArityAd as MutableMap<String, Any>
        }
        return mapData
    }

    override fun standardizeResponse(loadData: Map<String, Any?>, response: String): String {
        val responseMap: MutableMap<String, Any?> = response.toMap()?.toMutableMap() ?: HashMap()
        // A response that can't be parsed, or that parses to an empty map, yields an empty string
        // rather than JSON.
        if (responseMap.isEmpty()) {
            return ""
        }
        val httpCode = responseMap.getString("httpCode")!!
        val successHandling = loadData.getMap("successHandling")
        // Only the first digit decides the outcome, so "204" marks success while "301" or "" marks
        // error; a matching handler may still overwrite this value.
        if (httpCode.isNotEmpty() && httpCode[0] == '2') {
            responseMap["responseCode"] = "success"
        } else {
            responseMap["responseCode"] = "error"
        }
        // A handler entry must match the exact code string. Every return below adds placementId
        // and adId and returns JSON.
        if (successHandling != null && successHandling.isNotEmpty() && successHandling.containsKey(httpCode)) {
            val error = successHandling.getMap(httpCode).orEmpty().toJSONString()
            // The handler's map is serialized and evaluated as a template against the response, so
            // its values can draw on response fields before being merged in.
            val errorMap = CommonInit.evaluator.evaluate(error, responseMap).toMap() ?: HashMap()
            responseMap.merge(errorMap)
            return withPlacementAndAdIds(responseMap, loadData)
        }

        val errorHandling = loadData.getMap("errorHandling")
        if (errorHandling != null && errorHandling.isNotEmpty()) {
            if (errorHandling.containsKey(httpCode)) {
                val error = errorHandling.getMap(httpCode).orEmpty().toJSONString()
                val errorMap = CommonInit.evaluator.evaluate(error, responseMap).toMap() ?: HashMap()
                responseMap.merge(errorMap)
                return withPlacementAndAdIds(responseMap, loadData)
            }
            // When no handler matches this code, an HTML response is evaluated against the whole
            // errorHandling map. If that gives no first error message, the response's own "error"
            // value is used instead.
            if (loadData.containsKey("responseFormat") && loadData.getString("responseFormat").equals("html")) {
                val html = responseMap.getString("html")
                if (!html.isNullOrEmpty()) {
                    val error = errorHandling.toJSONString()
                    val errorMap = CommonInit.evaluator.evaluate(error, responseMap).toMap()?.toMutableMap() ?: HashMap()
                    if (responseMap.containsKey("error") && isErrorMessageEmpty(errorMap)) {
                        errorMap.putPathObjectValue("errors[0].errorMessage", responseMap.getPathValue("error"))
                    }
                    responseMap.merge(errorMap)
                    return withPlacementAndAdIds(responseMap, loadData)
                }
            }
        }

        if (responseMap.containsKey("error") || responseMap.getString("responseCode").equals("error")) {
            val mappedError: MutableMap<String, Any?> = HashMap()
            // A code of "0" is treated as success even when an error was flagged.
            if (httpCode.toInt() != 0) {
                val defaultErrorPrefix = if (loadData.containsKey("defaultErrorPrefix") && !loadData.getString("defaultErrorPrefix").isNullOrEmpty()) {
                    loadData.getString("defaultErrorPrefix")!!
                } else {
                    "1101"
                }
                // Example: httpCode "404" with no defaultErrorPrefix gives errorCode "1101404",
                // and CustomErrorCodeKey becomes the apiAction value followed by "_404".
                mappedError["errorCode"] = defaultErrorPrefix + httpCode
                mappedError["CustomErrorCodeKey"] = "${loadData.getString("apiAction")}_$httpCode"
                // Take the error text from an HTML <pre> block, if the response has one
                val p = Pattern.compile("<pre>([\\S\\s]+?)<\\\\/pre>")
                val m = p.matcher(response)
                var messageVal = ""
                if (m.find()) {
                    messageVal = m.group().replace("<pre>", "").replace("<\\/pre>", "").trim()
                }
                mappedError["errorMessage"] = messageVal
                responseMap.putDataToList("errors", mappedError)
            } else {
                responseMap["responseCode"] = "success"
            }
        } else {
            responseMap["responseCode"] = "success"
        }

        return withPlacementAndAdIds(responseMap, loadData)
    }

    /** Adds the request's placementId and adId to the response and returns it as JSON. */
    private fun withPlacementAndAdIds(responseMap: MutableMap<String, Any?>, loadData: Map<String, Any?>): String {
        // placementId is read from the request's pathParams, not from the response.
        responseMap["placementId"] = loadData.getPathValue("pathParams.placementId")
        responseMap["adId"] = loadData.getString("adId")
        return responseMap.toJSONString()
    }

    override fun isHTTPErrorNeeded(): Boolean = true

    private fun isErrorMessageEmpty(data: Map<String, Any?>?): Boolean {
        // Reads the first error's message; a missing errors list or message counts as empty.
        val errorMessage = data?.getPathValue("errors[0].errorMessage") as CharSequence?

        return errorMessage.isNullOrEmpty()
    }
}
