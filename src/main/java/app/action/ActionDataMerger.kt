/*
 * Copies the parameter maps from a parent action's "actionsData" section into a child action, then
 * sets the parent's API actions file name on the child. The child object is changed in place and
 * also returned.
 */
package app.action

import app.data.JsonData

abstract class ActionDataMerger {
    companion object {
        fun mergeParams(childActionData: JsonData, parentActionData: JsonData): JsonData {
            // If the parent has no "actionsData" entry, this is null and every hasKey check below
            // yields null rather than true, so no parameters are copied and only the file name is
            // set.
            val parentDataMap = parentActionData.getData("actionsData")
            if (parentDataMap?.hasKey("postParams") == true) {
                // This replaces any value the child already holds under the same key.
                childActionData.putData("postParams", parentDataMap.getData("postParams"))
            }
            if (parentDataMap?.hasKey("queryParams") == true) {
                childActionData.putData("queryParams", parentDataMap.getData("queryParams"))
            }
            if (parentDataMap?.hasKey("pathParams") == true) {
                childActionData.putData("pathParams", parentDataMap.getData("pathParams"))
            }
            if (parentDataMap?.hasKey("pathParams") == true) {
                childActionData.putData("pathParams", parentDataMap.getData("pathParams"))
            }
            // This runs whether or not any parameters were copied, so it always replaces the
            // child's own file name.
            childActionData.putString("apiActionsFileName", parentActionData.getStringOrEmpty("apiActionsFileName"))
            return childActionData
        }
    }
}
