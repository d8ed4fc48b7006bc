/*
 * Adds a notify call to BaseObservable's listener registry; its java.lang.Exception parameter is
 * the same type as the Kotlin Exception the listener takes.
 */
package com.selrator.appex.core

import com.selrator.appex.core.observable.BaseObservable

/**
 * Passes exceptions raised inside the SDK on to the registered [ArityExceptionListener]s.
 */
interface ExceptionManager : BaseObservable<ExceptionManager.ArityExceptionListener> {
    fun notifyExceptionOccurred(e: java.lang.Exception)

    interface ArityExceptionListener {
        fun onExceptionOccurred(e: Exception)
    }
}
