/*
 * Wraps a Retrofit instance so that service calls come back as ArityResponse values instead of
 * throwing, whether they run blocking or suspended. Both execute and call first capture the
 * Response. If the call throws, they report the exception to the ExceptionManager and leave the
 * response null. They then pass it to parseResponse, which maps null to a code-0 error, a non-2xx
 * code to ErrorNotOk, and a missing body to ErrorNoBody unless emptyBodyAllowed accepts it. If
 * parsing itself throws, they report that too and return ErrorNotOk with the response code, or 0
 * when there is no response.
 */
package com.selrator.appex.core.networking

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.data.ArityResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.awaitResponse

internal class NetworkingImpl(
    private val apiFactory: Retrofit,
    private val exceptionManager: ExceptionManager
): Networking {

    /**
     * Checks the raw response's string form, which includes the request URL, so a successful empty
     * reply to a URL containing "unenrollment" becomes a Success with a null body.
     */
    private fun emptyBodyAllowed(requestUrl: String)  :Boolean {
        return requestUrl.contains("unenrollment")
    }

    private fun <T> parseResponse(response: Response<T>?)  : ArityResponse<T> {
        return if (response != null && response.isSuccessful) {
            if (response.code() in 200..299) {
                val body: T? = response.body()
                if (body != null) {
                    // Successfully returned some non-empty body response
                    ArityResponse.Success(body, response.code())
                } else {
                    // Successfully returned an empty body response
                    val rawResponse = response.raw().toString()
                    if (emptyBodyAllowed(rawResponse)){
                        ArityResponse.Success(null, response.code())
                    } else {
                        ArityResponse.ErrorNoBody(response.code(), response.message())
                    }
                }
            } else {
                ArityResponse.ErrorNotOk(response.code(), response.message())
            }
        } else {
            if (response != null) {
                ArityResponse.ErrorNotOk(response.code(), response.message())
            } else {
                // Code 0 marks that no HTTP response exists, for example when execute or
                // awaitResponse threw.
                ArityResponse.ErrorNotOk(0, "Connection to web server failed or response object is null")
            }
        }
    }

    override fun <T> create(clazz: Class<T>) = apiFactory.create(clazz)

    override fun <T> execute(call: Call<T>): ArityResponse<T> {
        var response: Response<T>? = null
        try {
            response = call.execute()
        }
        catch (e:Exception){
            exceptionManager.notifyExceptionOccurred(e)
        }
        // e.message can be null, and toString then yields the text "null" as the error message.
        return try {
            // Attempt to parse response
            parseResponse(response)
        }
        catch (e:Exception){
            exceptionManager.notifyExceptionOccurred(e)
            if (response != null){
                ArityResponse.ErrorNotOk(response.code(), e.message.toString())
            }
            else{
                ArityResponse.ErrorNotOk(0, e.message.toString())
            }
        }
    }

    override suspend fun  <T> call(call: Call<T>): ArityResponse<T> {
        var response: Response<T>? = null
        try{
            response = call.awaitResponse()
        }
        catch (e: Exception){
            exceptionManager.notifyExceptionOccurred(e)
        }
        return try {
                // Attempt to parse response
                parseResponse(response)
            }
            catch (e:Exception){
                exceptionManager.notifyExceptionOccurred(e)
                if (response != null){
                    ArityResponse.ErrorNotOk(response.code(), e.message.toString())
                }
                else{
                    ArityResponse.ErrorNotOk(0, e.message.toString())
                }
            }
    }
}
