/*
 * Reads the logged-in launch count from the stored SystemData map, returning 0 when the value is
 * empty and reporting any failure as an InvalidActionException.
 */
package com.melvero.common.module

import android.text.TextUtils
import com.melvero.common.CommonInit
import com.melvero.common.exception.InvalidActionException

class CommonUtility {

    companion object {
        @JvmStatic
        val loggedInAppLaunchCount: Int
            get() {
                var count = 0

                try {
                    val oSystemData = CommonInit.dataManager["SystemData"]
                    val sLaunches = oSystemData["loggedInAppLaunchCount"].toString()
                    // A non-numeric value makes parseInt throw, so the catch reports it and count
                    // stays 0.
                    count =
                        (if (!TextUtils.isEmpty(sLaunches)) Integer.parseInt(sLaunches) else 0)
                } catch (e: Exception) {
                    CommonInit.util.reportFirebaseException(
                        InvalidActionException(
                            "getLoggedInAppLaunchCount", e
                        )
                    )
                }

                return count
            }
    }


}
