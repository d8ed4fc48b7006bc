/*
 * BroadcastReceiver whose subclasses must supply their own argument-free registration.
 */
package com.selrator.appex.core.receiver

import android.content.BroadcastReceiver

/**
 * A receiver that registers itself with the context for the SDK's broadcasts.
 */
abstract class ConfigurationReceiver : BroadcastReceiver() {
    abstract fun registerReceiver()
}
