/*
 * Declares the outside sign-in calls: setup from an optional deep link, first-screen handling, an
 * enabled check, logout and token refresh.
 */
package com.melvero.common.module

import android.content.Context
import android.net.Uri

/**
 * A module that signs the member in with an outside identity provider.
 */
interface IExternalAuthModule {

    fun initAuth0PPP(deepLinkUri: Uri?)

    fun onRenderFirstScreen(deepLinkUri: Uri?, forceUpdate: Boolean): Boolean

    fun isExternalAuthEnabled(): Boolean

    fun logoutExternalAuth(context: Context)

    fun refreshExternalAuthToken(): Boolean
}
