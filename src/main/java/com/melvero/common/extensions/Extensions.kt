/*
 * Provides reified type checks and casts, converts org.json trees into plain Kotlin maps and
 * lists, and defines Boolean text constants.
 */
package com.melvero.common.extensions

import org.json.JSONArray
import org.json.JSONObject

internal inline fun <reified T> Any?.checkCast(): Boolean {
    return this is T
}

internal inline fun <reified T : Any> Any?.tryCast(): T? {
    return this as? T
}

/**
 * Recurses into nested objects and arrays; JSONObject.NULL becomes null, but every other scalar
 * becomes its string, e.g. {"a":1,"b":true} gives {a="1", b="true"}.
 */
internal fun JSONObject.asMap(): Map<String, Any?> {
    val jsonObject = this
    val keysItr: Iterator<String> = jsonObject.keys()
    val map: MutableMap<String, Any?> = HashMap()
    while (keysItr.hasNext()) {
        val key = keysItr.next()
        val value = jsonObject[key]
        map[key] = when (value) {
            is JSONArray -> value.asList()
            is JSONObject -> value.asMap()
            JSONObject.NULL -> null
            else -> value.toString()
        }
    }
    return map
}

/**
 * Unlike asMap, this leaves NULL elements unchanged in kind, so they come out as the string
 * "null"; adding at index i appends, since the list already holds i items.
 */
internal fun JSONArray.asList(): List<Any?> {
    val list: MutableList<Any?> = ArrayList()
    for (i in 0 until length()) {
        val value = get(i)
        list.add(
            i, when (value) {
                is JSONObject -> value.asMap()
                is JSONArray -> value.asList()
                else -> value.toString()
            }
        )
    }
    return list
}

fun Boolean.toStringConst(): String {
    return if (this) "true" else "false"
}
const val CONST_TRUES = "true,yes,on,+,"
const val CONST_FALSES = "false,no,off,-,"
