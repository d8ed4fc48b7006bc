/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging

enum class LogLevel(val priority: Int) {
    DEBUG(android.util.Log.DEBUG),
    WARN(android.util.Log.WARN),
    ERROR(android.util.Log.ERROR)
}
