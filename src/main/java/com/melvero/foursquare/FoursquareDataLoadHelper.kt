/*
 * Adapts raw Foursquare responses for the shared data loader. standardizeResponse parses the JSON
 * and labels it success or error from httpCode. It then runs a per-code successHandling or
 * errorHandling expression through CommonInit.evaluator and merges the result back in. When no
 * handler applies, an error response gets an errors list with a prefixed errorCode, a
 * CustomErrorCodeKey and the meta.errorDetail message. manipulateResponse cuts the opt-out
 * response down to its meta code and responseCode. URLs pass through unchanged, and auth uses
 * FoursquareTokenHelper.
 */
package com.melvero.foursquare

import com.melvero.common.CommonInit
import com.melvero.common.data.DataLoadHelperInterface
import com.melvero.common.extensions.getInt
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getPathValue
import com.melvero.common.extensions.getString
import com.melvero.common.extensions.merge
import com.melvero.common.extensions.putDataList
import com.melvero.common.extensions.putPathObjectValue
import com.melvero.common.extensions.toJSONString
import com.melvero.common.extensions.toMap
import com.melvero.common.network.AuthTokenHelperI
import com.melvero.foursquare.Constants.ACTION_OPTOUT_OF_DATASALE
import com.melvero.foursquare.Constants.FOURSQUARE_ERROR_CODE_PREFIX

class FoursquareDataLoadHelper: DataLoadHelperInterface {

    /**
     * True when errors[0].errorMessage is missing or empty in the evaluated data.
     */
    private fun isErrorMessageEmpty(oEndpointData: Map<String, Any>?): Boolean {
        val errorMessage = oEndpointData?.getPathValue("errors[0].errorMessage") as CharSequence?
        return errorMessage == null || errorMessage.isEmpty()
    }

    override fun standardizeResponse(loadData: Map<String, Any?>, response: String): String {
        // Unparseable or empty JSON returns an empty string rather than JSON.
        var data = response.toMap()?.toMutableMap() ?: mutableMapOf()
        if(data.isEmpty())
        {
            return ""
        }

        // A missing httpCode counts as 400. Only codes starting with '2' are success, so 204 is
        // success and 304 is error.
        val responseCode = (data.getString("httpCode") ?: "400")
        val successHandlingData = loadData.getMap("successHandling")
        if (responseCode.isNotEmpty() && responseCode[0] == '2') {
            data["responseCode"] = "success"
        } else {
            data["responseCode"] = "error"
        }

        // Handlers are looked up by the exact httpCode string. This branch returns toJSONString(),
        // as does the fallback.
        if (successHandlingData!= null && successHandlingData.isNotEmpty() && successHandlingData.containsKey(responseCode)) {
            // The handler map is turned into JSON so the evaluator can run it against the parsed
            // response. Its output is then merged into data.
            val successHandling = successHandlingData.getMap(responseCode).orEmpty().toJSONString()
            val processedData = CommonInit.evaluator.evaluate(successHandling, data).toMap()
            data.merge(processedData ?: mutableMapOf())
            return data.toJSONString()
        } else {
            val errorHandlingData = loadData.getMap("errorHandling")

            if (errorHandlingData != null && errorHandlingData.isNotEmpty()) {
                if (errorHandlingData.containsKey(responseCode)) {
                    val errorHandling = errorHandlingData.getMap(responseCode).orEmpty().toJSONString()
                    val processedData = CommonInit.evaluator.evaluate(errorHandling, data).toMap()
                    data.merge(processedData ?: mutableMapOf())
                    return data.toJSONString()
                } else if (loadData.containsKey("responseFormat") && loadData.getString("responseFormat").equals("html")) {
                    val html = data.getString("html")
                    if (!html.isNullOrEmpty()) {
                        val errorHandling = errorHandlingData.toJSONString()
                        val processedData: MutableMap<String, Any> = (CommonInit.evaluator.evaluate(errorHandling, data).toMap())?.toMutableMap() ?: mutableMapOf()
                        // Copies the top-level error field into errors[0].errorMessage when the
                        // evaluated data did not set one.
                        if (data.containsKey("error") && isErrorMessageEmpty(processedData)) {
                            processedData.putPathObjectValue("errors[0].errorMessage", data.getPathValue("error"))
                        }
                        data.merge(processedData)
                        return data.toJSONString()
                    }
                }
            }
            // Reached when no handler returned. A response already labelled success just keeps
            // that label.
            if (data.getString("responseCode").equals("error")) {
                val customErrorDataList = mutableListOf<MutableMap<String, Any>>()
                // toInt throws if httpCode is not numeric, and code 0 is relabelled success with
                // no errors added.
                val httpCode = responseCode.toInt()
                if (httpCode != 0) {
                    var errorCodePrefix : String
                    // A blank or absent defaultErrorPrefix falls back to
                    // FOURSQUARE_ERROR_CODE_PREFIX. For example, code 401 with no prefix gives
                    // errorCode 519401 and CustomErrorCodeKey <apiAction>_401.
                    if(loadData.containsKey("defaultErrorPrefix"))
                    {
                        errorCodePrefix = if(loadData.getString("defaultErrorPrefix").isNullOrEmpty()){
                            FOURSQUARE_ERROR_CODE_PREFIX
                        } else{
                            loadData.getString("defaultErrorPrefix")!!
                        }
                    }else{
                        errorCodePrefix = FOURSQUARE_ERROR_CODE_PREFIX
                    }
                    val customErrorData : MutableMap<String, Any> = HashMap<String, Any>() .apply {
                        put("errorCode", errorCodePrefix + responseCode)
                        put("CustomErrorCodeKey", "${loadData.getString("apiAction")}_$responseCode")
                        // Left empty when meta.errorDetail is missing.
                        put("errorMessage",  data.getMap("meta")?.getString("errorDetail") ?: "")
                    }
                    customErrorDataList.add(customErrorData)
                    data.putDataList("errors", customErrorDataList)
                } else {
                    data["responseCode"] = "success"
                }
            } else {
                data["responseCode"] = "success"
            }
            return data.toJSONString()
        }
    }

    override fun manipulateResponse(actionName: String, data: Map<String, Any?>): Map<String, Any?> {
        val manipulatedData = HashMap<String, Any?>()
        if (actionName == ACTION_OPTOUT_OF_DATASALE)
        {
            // For the opt-out action, only meta.code (404 when absent) and responseCode are kept.
            // Every other action passes through unchanged.
            manipulatedData["httpCode"] =  data.getMap("meta")?.getInt("code", 404)?: 404
            manipulatedData["responseCode"] = data.getString("responseCode")
            return manipulatedData as MutableMap<String, Any>
        }
        return data
    }

    override fun buildUrl(path: String): String {
        return path
    }

    override fun isHTTPErrorNeeded(): Boolean = true

    override fun getAuthTokenHelper(): AuthTokenHelperI = FoursquareTokenHelper()

    class IOException : RuntimeException()
}
