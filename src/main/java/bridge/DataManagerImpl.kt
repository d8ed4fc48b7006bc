/*
 * Maps the IDataManager interface onto the DataStore singleton. Map arguments are converted to
 * JsonData with DataConverter on the way in, and results are converted back to maps on the way
 * out. No state is held here.
 */
package bridge

import app.data.DataStore
import app.data.JsonData
import com.melvero.common.data.IDataManager

class DataManagerImpl : IDataManager {

	override fun put(key: String, map: Map<*, *>?) {
		DataStore.getInstance().putKeepingScope(key, DataConverter.toJsonData(map))
	}

	override fun put(key: String, map: Map<*, *>?, cacheType: String) {
		DataStore.getInstance().put(key, DataConverter.toJsonData(map), cacheType)
	}

	override fun get(key: String): MutableMap<String, Any> {
		val data = DataStore.getInstance().getData(key)
		// A missing key gives a fresh empty HashMap instead of null, so callers can always iterate
		// or mutate the result.
		return data?.let { DataConverter.toMap(it) } ?: HashMap<String, Any>()
	}

	override fun getCache(): Map<*, *> {
		val map = LinkedHashMap<String, Any?>()
		for ((key, value) in DataStore.getInstance().memoryCache) {
			// Each key is force-cast to String, so a null or non-string key throws. The
			// LinkedHashMap keeps the cache's iteration order.
			map[key!! as String] = DataConverter.toMap(value as JsonData?)
		}
		return map
	}

	override fun getGenericPathValue(path: String): String =
		DataStore.getInstance().getString(path)

	override fun getPathDataList(path: String): List<*> =
		DataStore.getInstance().getList(path)

	override fun getPersistentData(key: String): Map<*, *>? =
		DataConverter.toMap(DataStore.getInstance().loadFromPrefs(key))

	override fun getProjectData(map: Map<*, *>?): Map<*, *>? =
		DataConverter.toMap(DataStore.getInstance().getProjectData(DataConverter.toJsonData(map)))

	override fun getSecureData(key: String): Map<*, *>? =
		DataConverter.toMap(DataStore.getInstance().loadPrefsData(key))

	override fun getSessionDataValue(path: String): String =
		DataStore.getInstance().getSessionValue(path)

	override val systemData: MutableMap<String, Any>
		get() = get("SystemData").toMutableMap()

	override fun putWithoutUiChange(key: String, map: Map<*, *>?) {
		DataStore.getInstance().putTransient(key, DataConverter.toJsonData(map))
	}

	override fun remove(key: String) {
		DataStore.getInstance().remove(key)
	}

	override fun removeAndUpdateViews(key: String, cacheType: String) {
		DataStore.getInstance().setScope(key, cacheType)
	}

	override fun removePersistentData(key: String) {
		DataStore.getInstance().removePrefs(key)
	}

	override fun removeSystemData(key: String) {
		DataStore.getInstance().removeSystemField(key)
	}

	override fun updateSystemData(key: String, value: Any) {
		// Maps, strings and booleans go to dedicated DataStore setters. Any other type, such as an
		// Int 5, is merged by reading SystemData, setting the key and writing the whole map back
		// with put.
		when (value) {
			is Map<*, *> -> DataStore.getInstance().putSystemData(key, DataConverter.toJsonData(value))
			is String -> DataStore.getInstance().putSystemString(key, value)
			is Boolean -> DataStore.getInstance().putSystemBoolean(key, value)
			else -> {
				val systemData = get("SystemData").toMutableMap()
				systemData[key] = value
				put("SystemData", systemData)
			}
		}
	}
}
