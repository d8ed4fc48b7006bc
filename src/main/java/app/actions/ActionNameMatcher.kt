/*
 * Holds static helpers for building an action request: case-insensitive command matching, writing
 * values into named sections of the request's load data, and looking up an API action by name in
 * an asset file. The section writers create a missing section on first use, so callers may write
 * to any section in any order.
 */
package app.actions

import android.content.Context
import app.data.JsonData
import com.quaridor.ccmd.data.tools.ContentStringUtils

/**
 * Matches command names, puts request values into the load data, and finds an api action in an
 * actions file named by the request (apiActionsFileName), for the api names ApiLoader's default
 * files do not hold.
 */
object ActionNameMatcher {

    /**
     * The action stored under actionName (the file's keys are api names), or empty data.
     */
    @JvmStatic
    fun matchApiAction(actionName: String, apiActionsFileName: String, context: Context): JsonData {
        // A file not shipped reads as null: no action
        val actions = JsonData(ContentStringUtils.readAssetFile(apiActionsFileName, context) ?: "{}")
        // The lookup uses the upper-cased name, so the file's keys must be upper case;
        // "getOffers", for example, is looked up as "GETOFFERS". A missing key gives a new empty
        // JsonData, never null.
        return actions.getData(actionName.uppercase()) ?: JsonData()
    }

    /** A command name matches in any case. */
    @JvmStatic
    fun matches(cmd: String, name: String): Boolean {
        return cmd.equals(name, ignoreCase = true)
    }

    /** Puts a value into a section of the load data (e.g. "postParams"); an empty section is the top level. */
    @JvmStatic
    fun addValue(loadData: JsonData, section: String, key: String, value: String) {
        section(loadData, section).putString(key, value)
    }

    /** Puts an object into a section of the load data, as addValue does a value. */
    @JvmStatic
    fun addJson(loadData: JsonData, section: String, key: String, value: JsonData) {
        section(loadData, section).putData(key, value)
    }

    /** A flag as the text a request carries. */
    @JvmStatic
    fun flagValue(flag: Boolean): String {
        return flag.toString()
    }

    private fun section(loadData: JsonData, section: String): JsonData {
        if (section.isEmpty()) return loadData
        // When no section is there yet, an empty one is created and put into the load data before
        // it is returned.
        return loadData.getData(section) ?: JsonData().also { loadData.putData(section, it) }
    }
}
