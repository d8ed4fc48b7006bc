/*
 * Holds the state of one log entry: a location kept as latitude, longitude and fix time, the
 * trigger and motion strings from the latest motion update, and notes added over time.
 * setMotionStatus refreshes the preferences first and then stores trigger and motion.
 * setLocationInfo copies the coordinates and time into fields, and getLocation builds a location
 * from those fields.
 */
package pilgrim.log

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.pilgrim.PilgrimLogEntry

internal class LogEntryImpl(private val settings: PilgrimPreferences) : PilgrimLogEntry {

    private var lat: Double = 0.0
    private var lng: Double = 0.0

    /**
     * Fix time in milliseconds of the last non-null location. It stays 0 until setLocationInfo
     * gets a location.
     */
    private var timeMillis: Long = 0L

    private var trigger: String? = null
    private var motion: String? = null
    private var notes: String? = null

    private fun setStopStatusDescription(trigger: String?, speed: Double) {
        settings.refresh()

        settings.stopDetect()?.lowThres
        settings.stopDetect()?.highThres
    }

    override fun setMotionStatus(trigger: String?, speed: Double, motion: String?, confidenceStatistics: String?) {
        setStopStatusDescription(trigger, speed)

        this.trigger = trigger
        this.motion = motion
    }

    override fun getTrigger(): String? = trigger

    fun clearTrigger(s: String?) {
        this.trigger = null
    }

    override fun getMotion(): String? = motion

    fun clearMotion(s: String?) {
        this.motion = null
    }

    /**
     * A null location leaves the earlier coordinates and time as they were. Before the first
     * non-null call they are 0.0, 0.0 and 0.
     */
    override fun setLocationInfo(location: FoursquareLocation?) {
        if (location != null) {
            location.accuracy
            lat = location.lat
            lng = location.lng
            timeMillis = location.time
        }
    }

    /**
     * Builds a new location on each call, setting only latitude, longitude and time from the
     * stored fields.
     */
    override fun getLocation(): FoursquareLocation = FoursquareLocation(lat, lng).time(timeMillis)

    /**
     * Later notes are joined with a newline and a space, so adding "a" and then "b" gives "a\n b".
     * A null or empty current value is replaced, not appended to.
     */
    override fun addNote(s: String?) {
        if (notes.isNullOrEmpty()) {
            this.notes = s
        } else {
            this.notes += "\n " + s
        }
    }

    override fun setBatteryLevel(batteryLevel: Int) {
    }

    override fun setDidPingServer(didPingServer: Boolean) {
    }

    override fun toString(): String {
        val sb = StringBuilder()
        return sb.toString()
    }

    init {
        System.currentTimeMillis()
        lng = 0.0
        lat = 0.0
        clearTrigger(null)
        clearMotion(null)
    }
}
