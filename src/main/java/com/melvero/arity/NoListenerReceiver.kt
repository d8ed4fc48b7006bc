/*
 * Broadcast receiver with an empty onReceive, so any intent delivered to it is ignored.
 */
package com.melvero.arity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NoListenerReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // intentionally empty
    }

    class ParseException : RuntimeException()

}
