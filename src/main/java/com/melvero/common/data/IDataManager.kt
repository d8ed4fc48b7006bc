package com.melvero.common.data

/**
 * The host's data store as the modules see it: keyed maps with a cache type
 * ("persist", "secure", "no", ...), system data and persistent data.
 */
interface IDataManager {

    fun put(key: String, map: Map<*, *>?)

    fun put(key: String, map: Map<*, *>?, cacheType: String)

    operator fun get(key: String): MutableMap<String, Any>

    fun getCache(): Map<*, *>

    fun getGenericPathValue(path: String): String

    fun getPathDataList(path: String): List<*>

    fun getPersistentData(key: String): Map<*, *>?

    fun getProjectData(map: Map<*, *>?): Map<*, *>?

    fun getSecureData(key: String): Map<*, *>?

    fun getSessionDataValue(path: String): String

    val systemData: MutableMap<String, Any>

    fun putWithoutUiChange(key: String, map: Map<*, *>?)

    fun remove(key: String)

    fun removeAndUpdateViews(key: String, cacheType: String)

    fun removePersistentData(key: String)

    fun removeSystemData(key: String)

    fun updateSystemData(key: String, value: Any)
}
