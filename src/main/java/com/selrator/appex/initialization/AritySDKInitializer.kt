/*
 * Plugs into androidx.startup so the startup framework calls AritySDK.incubate with a Context and
 * keeps the returned ArityGlobal.
 */
package com.selrator.appex.initialization

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.selrator.appex.ArityGlobal
import com.selrator.appex.AritySDK

class AritySDKInitializer : Initializer<ArityGlobal> {

    override fun create(context: Context): ArityGlobal {
        Log.w("Arity SDK", "AritySDKInitializer created")
        return AritySDK.incubate(context)
    }

    /**
     * The empty list means no other initializer has to run before this one.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf()
}
