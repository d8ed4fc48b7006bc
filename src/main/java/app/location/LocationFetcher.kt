/*
 * A single-method contract for getting a location; callers must handle a null result.
 */
package app.location

import android.content.Context
import com.ixtaren.api.FoursquareLocation

/**
 * Fetches the device's current location once; null when none could be had.
 */
interface LocationFetcher {
    fun fetchLocation(context: Context): FoursquareLocation?
}
