/*
 * onReceive passes every intent it gets to the SDK object's provider without checking the action,
 * so only the receiver's registration decides which broadcasts arrive.
 */
package com.selrator.appex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.selrator.appex.AritySDK

/**
 * Receives the keep-alive alarm (action com.selrator.KEEP_ALIVE) that KeepAliveManagerImpl
 * schedules once the SDK is initialized, and hands it to the provider.
 */
internal class InternalKeepAliveReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AritySDK.provider.onKeepAliveBroadcastReceived(intent)
    }
}
