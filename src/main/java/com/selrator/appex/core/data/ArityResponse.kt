/*
 * Wraps a call result as one of three sealed cases. Success defaults its code to 200 and carries
 * nullable data with no message.
 */
package com.selrator.appex.core.data

sealed class ArityResponse<T>(
    val code: Int,
    val message: String? = null
) {
    class Success<T>(val data: T?, code: Int = 200) : ArityResponse<T>(code = code)
    class ErrorNotOk<T>(code: Int, message: String?) : ArityResponse<T>(code = code, message = message)
    class ErrorNoBody<T>(code: Int, message: String?) : ArityResponse<T>(code = code, message = message)
}
