/*
 * Static handlers that reshape JSON data held in DataStore, each driven by fields such as source,
 * target, keys and conditions on a CcmdActionHandler's data. Most read a list or map at the source
 * path through AppDataLoader.helper, filter, sort or group it, and write the result to the target
 * path. They return resultData unchanged, because their effect is on the stored data.
 * runLoopActions and prefixSyncActions start nested CcmdActionHandlers, and resolveSourceTargets
 * recurses through resolveStack and buildSourceTargetData. runRequestsInParallel fans work out to
 * RequestThreads, which share one key set and one latch, and merges their stored results once
 * every thread has counted down.
 */
package app.data

import com.quaridor.ccmd.data.tools.AppDataLoader
import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.quaridor.ccmd.data.tools.ExpressionParser
import com.quaridor.ccmd.ui.CcmdActionHandler
import app.action.ViewUtils2
import java.util.Stack
import java.util.concurrent.CountDownLatch

/**
 * Only the companion members are used; the class holds no instance state.
 */
abstract class ResponseManipulator {

    companion object {

        /**
         * Runs one configured request item against its own copy of data, stored under a key that
         * is unique to this thread, and records that key in the shared set so the caller can find
         * the result.
         */
        class RequestThread(private val requestName: String?, private val requests: HashSet<String>, private val data: JsonData, private val item: JsonData, private val latch: CountDownLatch) : Thread() {
            override fun run() {
                try {
                    // The nanoTime suffix separates threads started for the same request name; a
                    // null requestName gives a key that begins with "null".
                    val requestName = requestName + System.nanoTime()
                    // The set is shared by all request threads
                    synchronized(requests) {
                        requests.add(requestName)
                    }
                    // Each thread stores its own data.copy() rather than the shared object, so
                    // parallel actions do not write into one another's input.
                    DataStore.getInstance().putTransient(requestName, data.copy())
                    val a = CcmdActionHandler(null, item, null, null)
                    // dmTempDataKey tells downstream handlers, such as prefixSyncActions, which
                    // transient entry to prefix their relative paths with.
                    a.data.putString("dmTempDataKey", requestName)
                    a.runAction(null)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } finally {
                    // Counting down in finally means that a thrown exception, even one not caught
                    // here, still releases the caller's await instead of blocking it forever.
                    latch.countDown()
                }

            }
        }

        /**
         * Replaces the target with the source list filtered by the conditions string; an empty
         * conditions or source leaves all data untouched.
         */
        @JvmStatic
        fun applyConditions(action: CcmdActionHandler, resultData: JsonData): JsonData {
            val conditions = action.data.getStringOrEmpty("conditions")
            val source = action.data.getStringOrEmpty("source")
            val target = action.data.getStringOrEmpty("target")
            if(conditions.isNotEmpty() && source.isNotEmpty()) {
                val dataList = AppDataLoader.helper.getListAtPath(source)
                val filteredDataList = DataList(dataList).filter(conditions)
                JsonData.putDataListByPath(target, filteredDataList)
            }
            return resultData
        }
        /**
         * Builds a list of groups at target, one entry per distinct value of the first key, shaped
         * as {value, items, key}, from the source list sorted ascending.
         */
        @JvmStatic
        fun fillSourceTargetMap(action: CcmdActionHandler, resultData: JsonData): JsonData {
            var key = action.data.getStringOrEmpty("key")
            val source = action.data.getStringOrEmpty("source")
            val target = action.data.getStringOrEmpty("target")

            if(key.isNotEmpty() && source.isNotEmpty()) {
                // Only the first character is dropped, so ".city,.name" becomes "city,.name".
                if (key[0] == '.') {
                    key = key.substring(1)
                }

                val resultList = mutableListOf<JsonData>()
                val sourceList = DataList(AppDataLoader.helper.getListAtPath(source))
                // A comma separated key sorts by several keys
                val sortedList = if (key.contains(",")) {
                    // For "city,name" the list is sorted by city, then name, but only city is used
                    // for grouping below; the stored "key" keeps the full "city,name".
                    sourceList.sortedByKeys(key.split(",").toTypedArray(), true)
                } else {
                    sourceList.sortedBy(key, true).items
                }
                val map = DataList(sortedList).groupByKey(key.split(",")[0])
                for (k in map.keys) {
                    val keyData = JsonData()
                    keyData.putString("value", k)
                    keyData.putDataList("items", map[k])
                    keyData.putString("key", key)
                    resultList.add(keyData)
                }
                JsonData.putDataListByPath(target, resultList)
            }
            return resultData
        }
        /**
         * Groups data across several source/target pairs at once and returns the resulting tree,
         * or an empty JsonData when the pair counts differ.
         */
        @JvmStatic
        fun resolveSourceTargets(actionData: JsonData, resultData: JsonData): JsonData {
            val targetStack = Stack<String>()
            val sourceElement = PathHelper.resolveElement(actionData)
            val targetElement = actionData.getStringOrEmpty("target")

            val fileName: String

            // Pairs are only split when both strings hold commas; otherwise each whole string is
            // treated as one pair.
            if(sourceElement.contains(",") && targetElement.contains(",")) {
                val sources = sourceElement.split(",")
                val targets = targetElement.split(",")
                if(sources.size != targets.size) {
                    return JsonData()
                }
                // Pushing in reverse leaves the first pair on top: "a.x,a.y" with "t1,t2" pushes
                // "a.y_t2" then "a.x_t1", so resolveStack pops "a.x_t1" first.
                for(i in (sources.indices).reversed()) {
                    targetStack.push(sources[i].trim() + "_" + targets[i].trim())
                }
                // All pairs read from the root of the first source; the !! throws if getRootName
                // returns null.
                fileName = ViewUtils2.getRootName(sources[0].trim())!!
            }
            else {
                targetStack.push(sourceElement + "_" + targetElement)
                fileName = ViewUtils2.getRootName(sourceElement.trim())!!
            }
            val d = DataStore.getInstance().getData(fileName)
            return resolveStack(targetStack, d)
        }
        /**
         * Runs every syncAction once for each element of the source, which is a list indexed by
         * position or a map walked by key, with the action's paths bound to the current element by
         * applyTempData.
         */
        @JvmStatic
        fun runLoopActions(action: CcmdActionHandler, data: JsonData?, resultData: JsonData): JsonData {
            val source = action.data.getStringOrEmpty("source")
            val actions = action.data.getDataList("syncActions")

            if(source.isNotEmpty() && actions.isNotEmpty()) {
                val sourceSplit = source.split("\\.".toRegex())
                // For "file.a.b", the stored "file" entry is asked whether "a.b" is an array; a
                // bare name is treated as an array when its JSON text starts with "[".
                val isArray = if (sourceSplit.size > 1) {
                    val fileName = sourceSplit[0]
                    val e = DataStore.getInstance().getData(fileName)
                    e.isArrayByPath(source.replace("$fileName.", ""))
                } else {
                    val a = DataStore.getInstance().getData(source)
                    a.toString().startsWith("[")
                }
                if(isArray) {
                    val list = AppDataLoader.helper.getListAtPath(source)
                    val tempData = if(data != null) data.copy() else JsonData()
                    // currentIndex is registered at 0 and then advanced to j each pass, so
                    // expandLoopIndexes in nested handlers sees the position of the element now
                    // being processed.
                    tempData.putData("loopIndexes", PathHelper.putIndexedPhrase(tempData.getData("loopIndexes"), "currentIndex", 0))
                    for ((j, item) in list.withIndex()) {
                        tempData.putData("loopIndexes", PathHelper.setPhraseIndex(tempData.getData("loopIndexes"), "currentIndex", j))
                        for (a in actions) {
                            // tempData is shared by every action of the loop, so the previous
                            // element's "data" is cleared to stop it leaking into a non-SWITCH
                            // action.
                            tempData.remove("data")
                            val actionData = a.copy()
                            PathHelper.applyTempData(actionData, source, j, null, action.data.getStringOrEmpty("dmTempDataKey"))
                            // paramsResolved tells storeTempValue and assignTargetValue that
                            // applyTempData has already run, so they must not apply it again.
                            tempData.putBoolean("paramsResolved", true)
                            // Only a SWITCH command receives the current element itself, under
                            // "data".
                            if(actionData.getStringOrEmpty("cmd").equals("SWITCH", true)) {
                                tempData.putData("data", item)
                            }
                            CcmdActionHandler(action, actionData).runAction(tempData)
                        }
                    }
                }
                else {
                    // Non-array sources are walked by key; no loopIndexes entry is set here, so
                    // only the key passed to applyTempData binds the element.
                    val map = AppDataLoader.helper.getDataAtPath(source)
                    if(!map.isEmpty()) {
                        val tempData = data?.copy() ?: JsonData()
                        for (k in map.keys()) {
                            for (a in actions) {
                                tempData.remove("data")
                                val actionData = a.copy()
                                PathHelper.applyTempData(actionData, source, null, k, action.data.getStringOrEmpty("dmTempDataKey"))
                                tempData.putBoolean("paramsResolved", true)
                                val ahandler = CcmdActionHandler(action, actionData)
                                if (actionData.getStringOrEmpty("cmd").equals("SWITCH", true)) {
                                    tempData.putData("data", map.getData(k))
                                }
                                ahandler.runAction(tempData)
                            }
                        }
                    }
                }
            }
            return resultData
        }

        /**
         * Runs each syncAction with relative paths rooted in the transient entry named by
         * dmTempDataKey, then marks the action as finished.
         */
        @JvmStatic
        fun prefixSyncActions(action: CcmdActionHandler, resultData: JsonData): JsonData {
            val dmTempDataKey = action.data.getStringOrEmpty("dmTempDataKey")
            val actions = action.data.getDataList("syncActions")
            if(actions.isNotEmpty() && dmTempDataKey.isNotEmpty()) {
                for(actionData in actions) {

                    var source = actionData.getStringOrEmpty("source")
                    // A leading dot marks a relative path: with key "req1", ".items" becomes
                    // "req1.items"; absolute paths are left as they are.
                    if(source.isNotEmpty() && source[0] == '.') {
                        source = "$dmTempDataKey$source"
                    }
                    var target = actionData.getStringOrEmpty("target")
                    if(target.isNotEmpty() && target[0] == '.') {
                        target = "$dmTempDataKey$target"
                    }
                    actionData.putString("source", source)
                    actionData.putString("target", target)
                    // Passing the key down lets nested handlers resolve their own relative paths
                    // against the same entry.
                    actionData.putString("dmTempDataKey", dmTempDataKey)
                    CcmdActionHandler(action, actionData).runAction(null)
                }
            }
            // finish runs even when there were no actions or no key, so the caller is always told
            // the action succeeded.
            action.finish("success")
            return resultData
        }

        /**
         * Despite its name, this deletes the value at target, which may be an entire DataStore
         * entry or one key inside it.
         */
        @JvmStatic
        fun storeTempValue(action: CcmdActionHandler, data: JsonData?, resultData: JsonData): JsonData {
            if(data == null || !data.getBooleanOrDefault("paramsResolved", false)) {
                val source = action.data.getStringOrEmpty("source")
                val key = action.data.getStringOrEmpty("dmTempDataKey")
                PathHelper.applyTempData(action.data, source, null, null, key)
            }
            var target = action.data.getStringOrEmpty("target")
            target = PathHelper.expandLoopIndexes(target, data)
            val pieces = target.indexOf('.')
            val lastPiece = target.lastIndexOf('.')
            // A dotted target whose first dot is not at position 0 is walked from its root entry:
            // "cart.items[2].note" gives root "cart" and path ["items[2]", "note"], so it selects
            // item 2 of "items" and removes "note" there.
            if(pieces > 0 && lastPiece > 0) {
                val rootKey = target.substring(0, pieces)
                val removeKey = target.substring(lastPiece + 1)
                val path = target.substring(pieces + 1).split('.')
                var current:JsonData? = DataStore.getInstance().getData(rootKey)
                for((j, keyb) in path.withIndex()) {
                    // Once a step finds nothing, every later step is skipped and nothing is
                    // removed.
                    if(current != null) {
                        if (j == path.size - 1 && keyb == removeKey) {
                            current.json.remove(keyb)
                        } else if (keyb.endsWith(']')) {
                            val loopName = keyb.substring(0, keyb.indexOf('['))
                            val index = keyb.substring(keyb.indexOf('[') + 1, keyb.indexOf(']'))
                            val list = current.getDataList(loopName)
                            // A non-numeric or out-of-range index throws here.
                            current = list[index.toInt()]
                        } else {
                            current = current.getData(keyb)
                        }
                    }
                }
            }
            else {
                // A target with no dot, or starting with a dot, is removed as a whole DataStore
                // entry.
                DataStore.getInstance().remove(target)
            }
            return resultData
        }
        /**
         * Writes a value resolved from the "value" field to target, either as a plain path or as
         * an edit to one list item.
         */
        @JvmStatic
        fun assignTargetValue(action: CcmdActionHandler, data: JsonData?, resultData: JsonData): JsonData {
            if(data == null || !data.getBooleanOrDefault("paramsResolved", false)) {
                val source = action.data.getStringOrEmpty("source")
                val key = action.data.getStringOrEmpty("dmTempDataKey")
                PathHelper.applyTempData(action.data, source, null, null, key)
            }
            val target = PathHelper.expandLoopIndexes(action.data.getStringOrEmpty("target"), data)
            var sourceValue = PathHelper.expandLoopIndexes(action.data.getStringOrEmpty("value"), data)
            // An expression prefixed with "|~" is evaluated against data, and a quoted literal
            // loses every single quote ("'abc'" becomes "abc"). Any other value is read as a path,
            // and falls back to a string in a cached entry and then to the raw text. The !! throws
            // if the chosen branch yields null.
            val storeValue = (if(sourceValue.isNotEmpty()) {
                if(sourceValue.startsWith("|~")) {
                    val expressionParser = ExpressionParser(sourceValue)
                    expressionParser.evaluateWith(data)
                } else if(sourceValue.startsWith("'")) {
                    sourceValue.replace("'", "")
                } else {
                    val newValue = AppDataLoader.helper.getDataAtPath(sourceValue).copy()
                    if(newValue.isEmpty()) {
                        if (sourceValue.contains('.')) {
                            val dataKey = sourceValue.substring(0, sourceValue.lastIndexOf("."))
                            // A string lookup is tried only when the parent of the path, such as
                            // "user" for "user.name", is already in memoryCache.
                            if (DataStore.getInstance().memoryCache.containsKey(dataKey)) {
                                DataStore.getInstance().getString(sourceValue)
                            }
                            else {
                                sourceValue
                            }
                        } else {
                            sourceValue
                        }
                    } else {
                        newValue
                    }
                }
            }
            else {
                ""
            })!!

            // A target ending in [index] edits a list: [] appends, [n] replaces or removes item n
            if(target.endsWith("]")) {
                // For "orders.list[1]" the index is "1" and listName is "orders.list".
                val index = target.substring(target.lastIndexOf('[') + 1, target.lastIndexOf(']'))
                val listName = target.substring(0, target.lastIndexOf('['))
                val list = AppDataLoader.helper.getListAtPath(listName)
                // Appending with "[]" accepts only JsonData values; any other value is dropped,
                // yet the list is still written back unchanged.
                if(index == "" && storeValue != "") {
                    if(storeValue is JsonData) {
                        list.add(storeValue)
                    }
                }
                else if(ContentStringUtils.isNumeric(index)) {
                    // An empty value deletes item n, while a JsonData value replaces it; other
                    // values leave the list as it was.
                    if(storeValue == "") {
                        list.removeAt(index.toInt())
                    }
                    else {
                        if(storeValue is JsonData) {
                            list[index.toInt()] = storeValue
                        }
                    }
                }
                JsonData.putDataListByPath(listName, list)
            }
            else {
                JsonData.putByPath(target, storeValue)
            }

            return resultData
        }

        /**
         * Groups the list named by the pair's target inside data by the condition keys, wraps the
         * groups in the pair's tail path and deep-replaces them into data, which is returned
         * mutated.
         */
        fun buildSourceTargetData(sourceTarget: String, data: JsonData) : JsonData{
            val result = JsonData()

            val target = PathHelper.extractTarget(sourceTarget)
            val pathToWrap = PathHelper.extractTail(sourceTarget)
            var condition = PathHelper.extractSuffix(sourceTarget)

            if(condition.isNotEmpty() && target.isNotEmpty()) {

                if (condition[0] == '.') {
                    condition = condition.substring(1)
                }

                // The !! throws when data has no list under target.
                val sourceList = DataList(data.getDataList(target)!!)
                val map: Map<String,MutableList<JsonData>>
                // Here several keys are separated by colons, not commas: "city:name" sorts by both
                // and groups by city.
                if(condition.contains(":")) {
                    val keys = condition.split(":")
                    map = DataList(sourceList.sortedByKeys(keys.toTypedArray(), true)!!).groupByKey(keys[0])
                }
                else {
                    val s = sourceList.sortedBy(condition, true).items!!
                    map = DataList(s).groupByKey(condition)
                }

                for (k in map.keys) {
                    // Each group is stored under its own grouping value as a key, so equal values
                    // end up in one list.
                    result.putDataList(k, map[k])
                }
                result.wrapWithPath(pathToWrap)
                data.deepReplace(result)
            }
            return data
        }

        /**
         * Applies the stack's pairs from the top down, one nesting level per pair. A single
         * remaining pair is grouped directly; otherwise each element of the built "list" is
         * resolved recursively with the remaining pairs.
         */
        fun resolveStack(sourceTargetStack: Stack<String>, data: JsonData) : JsonData {
            if(sourceTargetStack.size == 1) {
                return buildSourceTargetData(sourceTargetStack.pop(), data)
            }
            else {
                val key = sourceTargetStack.pop()
                var target = PathHelper.extractTarget(key)
                val pathToWrap = PathHelper.extractTail(key)
                val finalTarget = PathHelper.buildEntry(target, data)

                val list = finalTarget.getDataList("list")
                if(sourceTargetStack.size > 0) {
                    for(i in list.indices) {
                        // Each element gets its own clone, because pop consumes the stack and
                        // every element needs the full set of remaining pairs.
                        list[i] = resolveStack(sourceTargetStack.clone() as Stack<String>, list[i])
                    }
                }
                finalTarget.putDataList(pathToWrap, list)
                val result = buildSourceTargetData(key, finalTarget)
                // "list" and "key" are working fields from buildEntry and are dropped before
                // merging into data.
                result.remove("list")
                result.remove("key")
                data.merge(result)
                return data
            }
        }

        /**
         * Writes the source list sorted by comma-separated keys to target, ascending unless
         * isAscending is false.
         */
        @JvmStatic
        fun sortByKeys(action: CcmdActionHandler, resultData: JsonData): JsonData {
            val keys = action.data.getStringOrEmpty("keys")
            val source = action.data.getStringOrEmpty("source")
            val ascending = action.data.getBooleanOrDefault("isAscending", true)
            val target = action.data.getStringOrEmpty("target")
            if(keys.isNotEmpty() && source.isNotEmpty()) {
                val keyList = keys.split(",").toTypedArray()
                val d = AppDataLoader.helper.getListAtPath(source)
                JsonData.putDataListByPath(target, DataList(d).sortedByKeys(keyList, ascending))
            }
            return resultData
        }

        // Runs every request configured for requestName on its own thread and merges the results into data
        @JvmStatic
        fun runRequestsInParallel(requestName: String, data: JsonData)
        {
            // The request lists come from the MCSResponseManipulator entry; a missing or empty
            // list for requestName means nothing runs and data is left unchanged.
            val sourceData = AppDataLoader.helper.getOrCreateData("MCSResponseManipulator", "MCSResponseManipulator.json")
            if(sourceData != null) {
                if(!sourceData.isEmpty()) {
                    val listData = sourceData.getDataList(requestName)
                    if (listData != null && listData.isNotEmpty()) {
                        val counter = CountDownLatch(listData.size)
                        val requests = HashSet<String>()
                        for (item in listData) {
                            val requestThread = RequestThread(requestName, requests, data, item, counter)
                            requestThread.start()
                        }

                        try {
                            // Every thread adds its key before counting down, so once await
                            // returns the set holds each key and can be read without the lock.
                            counter.await()

                            // Keys are merged in HashSet order, so when two results write the same
                            // path, start order does not decide which one wins.
                            for(requestName in requests) {
                                val requestData = DataStore.getInstance().getData(requestName)
                                if(requestData != null) {
                                    data.deepReplace(requestData)
                                    // Each transient result is removed once merged; an interrupted
                                    // await skips the merge and leaves these entries stored.
                                    DataStore.getInstance().remove(requestName)
                                }
                            }

                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
