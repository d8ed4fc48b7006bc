/*
 * Contract for an authentication module: logout, a Boolean token refresh, a first-screen hook and
 * an external-auth check.
 */
package com.melvero.common.module

import android.content.Context

interface IAuth0Module {
    fun logout(context: Context)

    fun refreshAuth0Token(context: Context): Boolean

    fun onRenderFirstScreen()

    fun isExternalAuthEnabled(): Boolean

    open class Exception : RuntimeException()
}
