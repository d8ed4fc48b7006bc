/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud

/**
 * Receives the push module's log lines; AndroidLogListener writes them to the Android log.
 */
interface MCLogListener {
    fun out(level: Int, tag: String, message: String, throwable: Throwable?)

    class AndroidLogListener : MCLogListener {
        override fun out(level: Int, tag: String, message: String, throwable: Throwable?) {
            android.util.Log.println(level, tag, message + (throwable?.let { "\n" + android.util.Log.getStackTraceString(it) } ?: ""))
        }
    }
}
