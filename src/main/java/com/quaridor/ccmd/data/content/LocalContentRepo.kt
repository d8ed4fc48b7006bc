/*
 * Reads App.json from assets, splits it into project and component data, saves both as strings in
 * the default shared preferences, and returns them with dataChanged set to true. A file with a
 * non-empty projectDetails object supplies its projectContent and components. Any other file is
 * used whole as the project data.
 */
package com.quaridor.ccmd.data.content

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.quaridor.ccmd.data.tools.ContentStringUtils
import app.data.JsonData

class LocalContentRepo {
    fun load(context: Context?, dataJson: String?): JsonData {
        val responseData: JsonData = JsonData()
        // The !! throws if the asset read returns null. An empty file skips everything below, so
        // the result is empty JsonData and the preferences stay untouched.
        val jsonStr: String = ContentStringUtils.readAssetFile("App.json", context)!!
        if (jsonStr.length > 0) {
            val jsonData: JsonData = JsonData(jsonStr)
            var projectContentData: JsonData = JsonData()
            var componentsData: JsonData = JsonData()
            val projectDetailsData: JsonData? = jsonData.getData("projectDetails")
            if (projectDetailsData != null && !projectDetailsData.isEmpty()) {
                projectContentData = projectDetailsData.getData("projectContent")
                componentsData = projectDetailsData.getData("components")
                responseData.putData("projectData", projectContentData)
                responseData.putData("componentData", componentsData)
            } else {
                projectContentData = jsonData
                responseData.putData("projectData", jsonData)
            }
            responseData.putBoolean("dataChanged", true)
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val prefsEditor: SharedPreferences.Editor = prefs.edit()
            // In the flat case the whole file is stored as project data and componentData is
            // the string of empty JsonData.
            prefsEditor.putString("projectData", projectContentData.toString())
            prefsEditor.putString("componentData", componentsData.toString())
            prefsEditor.apply()
        }
        return responseData
    }
}
