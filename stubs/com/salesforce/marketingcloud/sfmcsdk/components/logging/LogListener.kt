/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging

/**
 * Receives the SDK's log lines; AndroidLogger writes them to the Android log.
 */
interface LogListener {
    fun out(level: LogLevel, tag: String, message: String)

    class AndroidLogger : LogListener {
        override fun out(level: LogLevel, tag: String, message: String) {
            android.util.Log.println(level.priority, tag, message)
        }
    }
}
