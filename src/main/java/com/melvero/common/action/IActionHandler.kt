/*
 * A contract for handlers with two entry points of the same shape: params, widget definition, a
 * String callback and the Activity go in, and a mutable result map comes out. Only executeCommand
 * declares checked exceptions for Java callers, and its ParseException is java.text's.
 */
package com.melvero.common.action

import android.app.Activity

import com.selrator.appex.ArityNotInitializedException
import com.selrator.appex.core.api.registration.ArityInitializationFailure

import java.text.ParseException

interface IActionHandler {

    fun executeApiAction(
        params: MutableMap<String, Any?>,
        widgetDefinition: MutableMap<String, Any?>,
        action: (String) -> Unit,
        activity: Activity
    ): MutableMap<String, Any?>

    @Throws(ArityNotInitializedException::class, ArityInitializationFailure::class, ParseException::class)
    fun executeCommand(
        params: MutableMap<String, Any?>,
        widgetDefinition: MutableMap<String, Any?>,
        action: (String) -> Unit,
        activity: Activity
    ): MutableMap<String, Any?>
}
