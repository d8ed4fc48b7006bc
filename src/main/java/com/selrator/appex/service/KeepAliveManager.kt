/*
 * Both calls take no arguments and return nothing, so neither reports an outcome.
 */
package com.selrator.appex.service

/**
 * Schedules and cancels the repeating keep-alive alarm.
 */
interface KeepAliveManager {
    fun schedule()

    fun cancel()
}
