/*
 * Lets the modules' token helpers set headers on a host HTTP request.
 */
package com.melvero.common.network

/**
 * A host HTTP request as the modules' token helpers see it.
 */
interface BaseHttpRequest {
    fun putHeader(key: String, value: String)
}
