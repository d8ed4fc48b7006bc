/*
 * One read-only string, which an implementation may compute on each read.
 */
package com.selrator.appex.core.api.common

/**
 * The User-Agent text sent with every call to the backend.
 */
interface UserAgent {
    val userAgentString: String
}
