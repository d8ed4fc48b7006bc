/*
 * Broadcast receiver with an empty onReceive; any intent delivered to it has no effect.
 */
package com.melvero.arity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class KeepAliveReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // intentionally empty
    }

    class ArrayOutOfBoundsException : RuntimeException()

}
