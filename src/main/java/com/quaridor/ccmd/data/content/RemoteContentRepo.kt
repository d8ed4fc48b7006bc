/*
 * Builds the project data either from a GET request to the given URL or, when no URL is given,
 * from a MemberService sync followed by the project data stored in the default shared preferences.
 */
package com.quaridor.ccmd.data.content

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest
import com.quaridor.ccmd.data.tools.AppDataLoader
import app.data.ApiResponse
import app.data.JsonData
import app.member.MemberService
import network.HttpClient

class RemoteContentRepo {
    private val TAG: String = RemoteContentRepo::class.java.getSimpleName()
    /**
     * dataJson is used as the request URL, and an empty or null value selects the sync branch.
     */
    fun fetchRemote(context: Context?, dataJson: String?): JsonData {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val responseData: JsonData = JsonData()
        var updatedProject: Boolean = false
        if (!TextUtils.isEmpty(dataJson)) {
            val request: BaseCcmdHttpRequest = BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET)
            request.setUrl(dataJson)
            request.putHeader("Content-Type", "application/json")
            val response: String? = HttpClient.getInstance().execute(request)
            // An empty or null response falls through to return empty JsonData, which the content
            // service treats as nothing loaded.
            if (!TextUtils.isEmpty(response)) {
                val jsonData: JsonData = JsonData(response)
                val projectDetailsData: JsonData? = jsonData.getData("projectDetails")
                // A response with no projectDetails is used whole as the project data. Any
                // componentData already stored is kept, so the components are not lost.
                if (projectDetailsData == null || projectDetailsData.isEmpty()) {
                    // The !! throws if no context was passed.
                    val oldJsonData: JsonData = AppDataLoader.loadProjectData(context!!)
                    responseData.putData("projectData", jsonData)
                    if (oldJsonData.getData("componentData") != null) {
                        responseData.putData("componentData", oldJsonData.getData("componentData"))
                    }
                } else {
                    val projectContentData: JsonData = projectDetailsData.getData("projectContent")
                    val componentsData: JsonData = projectDetailsData.getData("components")
                    responseData.putData("projectData", projectContentData)
                    responseData.putData("componentData", componentsData)
                }
                // Every parsed remote response reports a change, whatever its content.
                responseData.putBoolean("dataChanged", true)
                return responseData
            }
        } else {
            // Here dataChanged comes only from a successful sync that carries the key. Otherwise
            // it stays false.
            val memberService = MemberService.getInstance()
            val apiResponse: ApiResponse? = memberService.syncProject()
            if (apiResponse != null && apiResponse.isSuccess()) {
                if (apiResponse.hasKey("dataChanged")) {
                    updatedProject = apiResponse.getBoolean("dataChanged")
                }
            }
            val projectDataJson: String? = prefs.getString("projectData", "")
            // If nothing is stored yet, the result stays empty and the caller falls back. A
            // missing componentData preference is parsed from an empty string.
            if (!TextUtils.isEmpty(projectDataJson)) {
                responseData.putData("projectData", JsonData(projectDataJson))
                responseData.putData("componentData", JsonData(prefs.getString("componentData", "")))
                responseData.putBoolean("dataChanged", updatedProject)
            }
        }
        return responseData
    }
}
