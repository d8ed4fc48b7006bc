/*
 * Tracks, per action and data-manager key, the last page number loaded, so that the next request
 * can ask for the following page. One singleton shares a static index map. updatePageIndex records
 * each result, applyPaging stamps PageNumber and PageSize onto a request, and evict or clear
 * forget keys.
 */
package app.data

import android.content.Context
import java.util.HashMap
import java.util.Locale

class PageCache {
    private object SingletonHolder {
        val cache = PageCache()
    }

    companion object {
        private var appContext: Context? = null
        private val pageIndexes = HashMap<String, Int>()

        fun getInstance(): PageCache {
            return SingletonHolder.cache
        }
    }

    fun init(context: Context) {
        appContext = context
        clear()
    }

    fun clear() {
        pageIndexes.clear()
    }

    private fun buildCacheKey(loadData: JsonData): String {
        val actionName = loadData.getStringOrEmpty("actionName")
        val apiKey = ApiLoader.getInstance().getDataManagerKey(loadData)
        return "$actionName-$apiKey"
    }

    fun updatePageIndex(loadData: JsonData, currentData: JsonData) {
        // Keys are upper-cased with the root locale, so lookups ignore case.
        val key = buildCacheKey(loadData).uppercase(Locale.ROOT)

        // The value -1 marks a key with no further pages; it stays unless the response says more
        // records are available.
        pageIndexes[key] = -1

        if (
            currentData.hasKey("moreRecordsAvailable") &&
            currentData.getBoolean("moreRecordsAvailable")
        ) {
            pageIndexes[key] = loadData.getIntOrDefault("PageNumber", 1)
        }
    }

    fun applyPaging(loadData: JsonData): JsonData {
        val key = buildCacheKey(loadData).uppercase(Locale.ROOT)

        var pageIndex = 0

        if (pageIndexes.containsKey(key)) {
            pageIndex = pageIndexes[key]!!
        }

        // For example, a stored 2 gives page 3, an unseen key gives page 1, and -1 stays -1.
        val nextIndex = if (pageIndex != -1) pageIndex + 1 else pageIndex

        loadData.putInt("PageNumber", nextIndex)
        loadData.putInt("PageSize", 20)

        return loadData
    }

    fun evict(loadData: JsonData) {
        val key = buildCacheKey(loadData).uppercase(Locale.ROOT)

        pageIndexes.remove(key)
    }
}
