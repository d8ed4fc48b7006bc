/*
 * Contract for a global holder whose incubate(Context) returns the holder itself, so
 * initialize(ArityProvider) can be chained to yield a nullable ArityApp.
 */
package com.selrator.appex

import android.content.Context

import com.selrator.appex.provider.ArityProvider

interface ArityGlobal {
    var isInitialized: Boolean
    var isIncubated: Boolean
    val context: Context
    var instance: ArityApp?
    var provider: ArityProvider
    fun incubate(context: Context): ArityGlobal
    fun initialize(provider: ArityProvider): ArityApp?
    fun reset()
}
