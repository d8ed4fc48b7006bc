package com.selrator.appex.core.extension

/**
 * Turn a list into a String, separated by the delimited string. (default = ",")
 * */
fun <E> List<E>.flattenToDelimitedString(delimiter: String = ","): String =
    if (isNotEmpty()) {
        val sb = StringBuilder()
        var i = 0
        // The delimiter goes only between items: ["a", "b"] gives "a,b".
        for (t in this) {
            if (i > 0) sb.append(delimiter)
            sb.append(t)
            i++
        }
        sb.toString()
    } else {
        ""
    }
