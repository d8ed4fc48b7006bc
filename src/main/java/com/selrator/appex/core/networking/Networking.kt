/*
 * Builds Retrofit service proxies and runs their calls, blocking or suspending, into ArityResponse
 * results.
 */
package com.selrator.appex.core.networking

import com.selrator.appex.core.data.ArityResponse
import retrofit2.Call

interface Networking {
    fun <T> create(clazz: Class<T>): T
    fun <T> execute(call: Call<T>): ArityResponse<T>
    suspend fun <T> call(call: Call<T>): ArityResponse<T>
}
