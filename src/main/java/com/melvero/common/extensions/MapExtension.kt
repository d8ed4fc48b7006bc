/*
 * Reads typed values out of string-keyed maps and lists such as parsed JSON, writes values at
 * dotted paths and into lists, deep-merges maps, and converts JSON object text to and from nested
 * maps. MapExtension and MapMergeExtension only pass their arguments to the extension functions
 * below, so Java callers get the same rules. The readers return their default or null, not an
 * exception, when the map is null, the key is missing or the value has another type. Values go in
 * and out untyped, so a map declared with one value type can end up holding maps, lists and text.
 */
package com.melvero.common.extensions

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads and writes of the modules' data maps. Missing keys and values of another type give the
 * default; the string forms of booleans follow CONST_TRUES and CONST_FALSES.
 */
object MapExtension {

    @JvmStatic
    fun getMap(map: Map<String, *>?, key: String): MutableMap<String, Any?>? = map.getMap(key)

    @JvmStatic
    @JvmOverloads
    fun getString(map: Map<String, *>?, key: String, default: String? = null): String? = map.getString(key, default)

    /**
     * When no default is given, a missing or unreadable value gives -1, so -1 cannot be told apart
     * from a stored -1.
     */
    @JvmStatic
    @JvmOverloads
    fun getInt(map: Map<String, *>?, key: String, default: Int = -1): Int = map.getInt(key, default)

    @JvmStatic
    @JvmOverloads
    fun getBoolean(map: Map<String, *>?, key: String, default: Boolean = false): Boolean = map.getBoolean(key, default)

    @JvmStatic
    fun getList(map: Map<String, *>?, key: String): List<Any?>? = map.getList(key)

    @JvmStatic
    fun <V> putDataToList(map: MutableMap<String, V>, key: String, value: Any?) = map.putDataToList(key, value)
}

object MapMergeExtension {

    @JvmStatic
    fun <V> merge(map: MutableMap<String, V>, other: Map<String, V>) = map.merge(other)
}

@Suppress("UNCHECKED_CAST")
fun Map<String, *>?.getMap(key: String): MutableMap<String, Any?>? {
    // A null map, a missing key and a null value all give null.
    val value = this?.get(key) ?: return null
    // A map that counts as mutable is returned itself, so writes reach the stored map; any other
    // map is copied, and writes to the copy stay out of the stored map.
    return when (value) {
        is MutableMap<*, *> -> value as MutableMap<String, Any?>
        is Map<*, *> -> (value as Map<String, Any?>).toMutableMap()
        else -> null
    }
}

fun Map<String, *>?.getString(key: String, default: String? = null): String? {
    // Any non-null value is turned into text, so a stored 5 gives "5"; only a null result falls
    // back to default.
    return this?.get(key)?.toString() ?: default
}

fun Map<String, *>?.getInt(key: String, default: Int = -1): Int {
    // Numbers are cut toward zero (3.9 gives 3); text is trimmed, so " 42 " gives 42, and "7.8"
    // fails as an Int, parses as a Double and gives 7; "abc" gives default.
    return when (val value = this?.get(key)) {
        is Number -> value.toInt()
        is String -> value.trim().toIntOrNull() ?: value.trim().toDoubleOrNull()?.toInt() ?: default
        else -> default
    }
}

fun Map<String, *>?.getBoolean(key: String, default: Boolean = false): Boolean {
    return when (val value = this?.get(key)) {
        is Boolean -> value
        is String -> {
            // The trimmed, lowercased text with a comma appended is looked up with contains, first
            // in CONST_TRUES, then in CONST_FALSES.
            val token = value.trim().lowercase() + ","
            when {
                // Blank text is ruled out before the lookup, so " " always gives default, whatever
                // the lists hold.
                value.isNotBlank() && CONST_TRUES.contains(token) -> true
                value.isNotBlank() && CONST_FALSES.contains(token) -> false
                else -> default
            }
        }
        else -> default
    }
}

fun Map<String, *>?.getList(key: String): List<Any?>? {
    // A list comes back as it is, not copied; an array is copied into a new list; a single value
    // of another type gives null.
    return when (val value = this?.get(key)) {
        is List<*> -> value
        is Array<*> -> value.toList()
        else -> null
    }
}

/**
 * Reads a dotted path such as "errors[0].errorMessage"; null when any step is missing.
 */
fun Map<String, *>?.getPathValue(path: String): Any? {
    var current: Any? = this ?: return null
    for (segment in path.split(".")) {
        val name = segment.substringBefore("[")
        // A segment that starts with "[" has an empty name, so its index applies to the current
        // value itself.
        if (name.isNotEmpty()) current = (current as? Map<*, *>)?.get(name)
        var rest = if (segment.contains("[")) segment.substring(segment.indexOf("[")) else ""
        // This loop follows chained indexes such as "m[0][2]". For "errors[0].errorMessage", it
        // takes "errors" from the map, then element 0 of that list, then "errorMessage" from that
        // element.
        while (rest.startsWith("[")) {
            val index = rest.substring(1, rest.indexOf("]")).toIntOrNull() ?: return null
            // A value that is not a list, or an index past its end, gives null.
            current = (current as? List<*>)?.getOrNull(index)
            rest = rest.substring(rest.indexOf("]") + 1)
        }
        if (current == null) return null
    }
    return current
}

/**
 * Writes value at a dotted path such as "errors[0].errorMessage", creating the maps and lists
 * on the way.
 */
@Suppress("UNCHECKED_CAST")
fun <V> MutableMap<String, V>.putPathObjectValue(path: String, value: Any?) {
    val segments = path.split(".")
    var current: MutableMap<String, Any?> = this as MutableMap<String, Any?>
    segments.forEachIndexed { i, segment ->
        val last = i == segments.size - 1
        val name = segment.substringBefore("[")
        val index = if (segment.contains("[")) segment.substring(segment.indexOf("[") + 1, segment.indexOf("]")).toIntOrNull() else null
        if (index == null) {
            if (last) {
                current[name] = value
            } else {
                // A value at name that is not a mutable map is replaced by a new map, so writing
                // "a.b" over a text value at "a" drops that text.
                val next = current[name] as? MutableMap<String, Any?> ?: HashMap<String, Any?>().also { current[name] = it }
                current = next
            }
        } else {
            val list = current[name] as? MutableList<Any?> ?: ArrayList<Any?>().also { current[name] = it }
            // Pads the list up to index. Writing "items[2].name" into an empty list adds three
            // maps; writing "items[2]" adds three nulls, and slot 2 then gets value.
            while (list.size <= index) list.add(if (last) null else HashMap<String, Any?>())
            if (last) {
                list[index] = value
            } else {
                // A slot that holds anything but a mutable map is replaced by a new map.
                val next = list[index] as? MutableMap<String, Any?> ?: HashMap<String, Any?>().also { list[index] = it }
                current = next
            }
        }
    }
}

/**
 * Puts the list under key, replacing what was there.
 */
@Suppress("UNCHECKED_CAST")
fun <V> MutableMap<String, V>.putDataList(key: String, list: List<*>) {
    (this as MutableMap<String, Any?>)[key] = list.toMutableList()
}

/**
 * Appends value to the list under key, starting a list when there is none.
 */
@Suppress("UNCHECKED_CAST")
fun <V> MutableMap<String, V>.putDataToList(key: String, value: Any?) {
    val map = this as MutableMap<String, Any?>
    // A mutable list is appended to in place; a read-only list is copied and the original left
    // untouched; any other value, such as a single string, is dropped for a new list.
    val list = when (val existing = map[key]) {
        is MutableList<*> -> existing as MutableList<Any?>
        is List<*> -> existing.toMutableList()
        else -> ArrayList()
    }
    list.add(value)
    // The write-back is needed because the list may be a copy or a new one.
    map[key] = list
}

/**
 * Deep merge: nested maps are merged key by key, other values of other replace this map's.
 */
@Suppress("UNCHECKED_CAST")
fun <V> MutableMap<String, V>.merge(other: Map<String, V>) {
    val map = this as MutableMap<String, Any?>
    for ((key, value) in other) {
        val existing = map[key]
        // Nested maps are merged only when both sides are maps. {a:{x:1,y:2}} merged with
        // {a:{y:3}} gives {a:{x:1,y:3}}, and a null in other overwrites the value.
        if (existing is Map<*, *> && value is Map<*, *>) {
            // The existing nested map is copied before the merge, and the copy replaces it, so the
            // original nested map is not changed.
            val merged = (existing as Map<String, Any?>).toMutableMap()
            merged.merge(value as Map<String, Any?>)
            map[key] = merged
        } else {
            map[key] = value
        }
    }
}

/**
 * Parses a JSON object text into maps and lists; null when the text is no JSON object.
 */
fun String?.toMap(): Map<String, Any>? {
    // Null or blank text gives null without being parsed.
    if (this.isNullOrBlank()) return null
    return try {
        jsonObjectToMap(JSONObject(this))
    } catch (e: Exception) {
        // Any text that is not a JSON object, such as a JSON array or broken text, gives null.
        null
    }
}

fun Map<*, *>.toJSONString(): String = JSONObject(this).toString()

private fun jsonObjectToMap(json: JSONObject): MutableMap<String, Any> {
    // A LinkedHashMap keeps the keys in the order the JSONObject iterator gives them.
    val map = LinkedHashMap<String, Any>()
    val keys = json.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        // Keys whose value is JSON null are left out of the map.
        jsonValue(json.opt(key))?.let { map[key] = it }
    }
    return map
}

private fun jsonValue(value: Any?): Any? = when (value) {
    is JSONObject -> jsonObjectToMap(value)
    is JSONArray -> (0 until value.length()).map { jsonValue(value.opt(it)) }.toMutableList()
    JSONObject.NULL -> null
    else -> value
}
