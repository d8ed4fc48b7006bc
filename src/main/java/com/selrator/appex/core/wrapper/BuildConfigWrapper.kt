package com.selrator.appex.core.wrapper

import android.os.Build

/**
 * A singleton that provides OS, device and SDK version values.
 */
object BuildConfigWrapper {

    /**
     * Each value is read once, on first access to the object, and never refreshed.
     */
    val getOSVersionString: String = Build.VERSION.RELEASE
    val getOSSDKVersion: Int = Build.VERSION.SDK_INT
    val getPhoneManufacturer: String = Build.MANUFACTURER
    val getPhoneModel: String = Build.MODEL
    /**
     * Both SDK version strings are fixed literals, not read from Build.
     */
    val getAritySDKVersion: String = "2.2.2"
    val getDrivingEngineVersion: String = "4.3.1"
}
