package bridge

import app.data.JsonData
import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts between the host's JsonData and the plain maps the modules use: JSON objects become
 * maps, arrays become lists, other values keep their JSON type and JSON nulls are left out.
 */
object DataConverter {

    @JvmStatic
    fun toJsonData(map: Map<*, *>?): JsonData =
        if (map == null) JsonData() else JsonData(JSONObject(map))

    @JvmStatic
    fun toMap(data: JsonData?): HashMap<String, Any> {
        val json = data?.getJson() ?: return HashMap()
        return objectToMap(json)
    }

    @JvmStatic
    fun fromMap(map: Map<*, *>?): JsonData = toJsonData(map)

    @JvmStatic
    fun convert(data: JsonData?): HashMap<String, Any> = toMap(data)

    private fun objectToMap(json: JSONObject): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            value(json.opt(key))?.let { map[key] = it }
        }
        return map
    }

    private fun value(value: Any?): Any? = when (value) {
        is JSONObject -> objectToMap(value)
        is JSONArray -> (0 until value.length()).mapTo(ArrayList()) { value(value.opt(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}

fun JsonData.toMap(): HashMap<String, Any> = DataConverter.toMap(this)

fun Map<*, *>.toJsonData(): JsonData = DataConverter.toJsonData(this)
