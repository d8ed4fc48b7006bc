/*
 * Declares a callback for deep links, taking the source, URI and optional parameters.
 */
package com.melvero.sfmc.interfaces

import android.net.Uri

interface ActionInteraction {
    fun handleDeepLink(source: String, deepLinkUri: Uri, parameters: Map<String, String>?)
}
