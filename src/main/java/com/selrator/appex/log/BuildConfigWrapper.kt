/*
 * Exposes OS and device fields read from android.os.Build when the object initializes, plus two
 * fixed SDK version strings.
 */
package com.selrator.appex.log

import android.os.Build

object BuildConfigWrapper {
    val getOSVersionString: String = Build.VERSION.RELEASE
    val getOSSDKVersion: Int = Build.VERSION.SDK_INT
    val getPhoneManufacturer: String = Build.MANUFACTURER
    val getPhoneModel: String = Build.MODEL
    val getAritySDKVersion: String = "2.2.2"
    val getDrivingEngineVersion = "4.3.1"
}
