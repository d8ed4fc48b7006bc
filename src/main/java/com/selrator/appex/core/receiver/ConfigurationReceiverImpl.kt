/*
 * Registers this receiver with the constructor's context for broadcasts whose action is
 * INTENT_KEEP_ALIVE; matching broadcasts reach onReceive and are ignored.
 */
package com.selrator.appex.core.receiver

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.selrator.appex.service.KeepAliveManagerImpl.Companion.INTENT_KEEP_ALIVE

internal class ConfigurationReceiverImpl(
    private val context: Context
) : ConfigurationReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // No-op
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun registerReceiver() {
        try {
            // On API 33 and later the receiver is registered as not exported, which keeps
            // broadcasts from other apps out; earlier levels use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(
                    this@ConfigurationReceiverImpl, IntentFilter(INTENT_KEEP_ALIVE),
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                context.registerReceiver(
                    this@ConfigurationReceiverImpl,
                    IntentFilter(INTENT_KEEP_ALIVE)
                )
            }
        } catch (sec: Exception) {
            // Any exception is logged and swallowed, so callers can't tell that registration
            // failed.
            Log.e("AritySDK", Log.getStackTraceString(sec))
        }
    }
}
