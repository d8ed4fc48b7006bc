/*
 * Tells whether a looper is the main one by comparing it with the main looper.
 */
package com.selrator.appex.core.extension

import android.os.Looper

internal val Looper.isMainThread get() = this == Looper.getMainLooper()
