/*
 * Rewrites dot-separated data paths and action definitions stored in JsonData, all through
 * stateless companion functions. A leading "." marks a path with no prefix segment, and the
 * "a|b_tail" form is split apart by extractTarget, extractSuffix and extractTail. applyTempData
 * binds the relative paths in an action, and in actions under SWITCH cases, to a source plus an
 * index or tag.
 */
package app.data

abstract class PathHelper {
    companion object {

        /**
         * Key drops the first segment, so "page.items" gives key "items"; the list found there is
         * stored under both "list" and the key.
         */
        fun buildEntry(path: String, data: JsonData): JsonData {
            val parts = path.split(".")
            if (parts.isEmpty()) return JsonData()

            val prefix = if (!path.startsWith(".")) parts[0] else ""
            val key = path.replace("$prefix.", "")
            val list = data.getDataList(key)

            val entry = JsonData()
            entry.putDataList("list", list)
            entry.putString("key", key)
            entry.putDataList(key, list)
            return entry
        }

        /**
         * Strips the prefix, then returns what precedes "|" in the part before "_": "page.a|b_c"
         * gives "a", while a missing or repeated separator gives "".
         */
        fun extractTarget(sourceTarget: String): String {
            val source = if (sourceTarget.startsWith(".")) {
                sourceTarget.substring(1)
            } else {
                val prefix = sourceTarget.split(".")[0]
                sourceTarget.replace("$prefix.", "")
            }

            var target = ""
            var strA = ""

            if (source.contains("_")) {
                val parts = source.split("_")
                if (parts.size != 2) return ""
                strA = parts[0]
            }

            if (strA.contains("|")) {
                val parts = strA.split("|")
                if (parts.size != 2) return ""
                target = parts[0]
            }

            return target
        }

        /**
         * Same split as extractTarget but without prefix removal, returning what follows "|":
         * "a|b_c" gives "b".
         */
        fun extractSuffix(sourceTarget: String): String {
            var strA = ""
            var strB = ""

            if (sourceTarget.contains("_")) {
                val parts = sourceTarget.split("_")
                if (parts.size != 2) return ""
                strA = parts[0]
            }

            if (strA.contains("|")) {
                val parts = strA.split("|")
                if (parts.size != 2) return ""
                strB = parts[1]
            }

            return strB
        }

        /**
         * Pairs comma-separated sources and keys by position, trimmed: source "a, b" with key "x,
         * y" gives "a|x,b|y"; fewer keys than sources throws.
         */
        fun resolveElement(actionData: JsonData): String {
            var element = actionData.getString("source")
            val key = actionData.getString("key")
            val eles = element.split(",")
            val keys = key.split(",")
            eles.forEachIndexed { index, e -> element = element.replace(e, "${e.trim()}|${keys[index].trim()}") }
            return element
        }

        /**
         * "a|b_page.items" gives ".items"; a tail already starting with "." is kept, and input
         * without "_" gives "".
         */
        fun extractTail(sourceTarget: String): String {
            var tail = ""
            if (sourceTarget.contains("_")) {
                val parts = sourceTarget.split("_")
                if (parts.size != 2) return ""
                tail = parts[1]
                if (!tail.startsWith(".")) {
                    tail = tail.replace(tail.split(".")[0], "")
                }
            }
            return tail
        }

        // An existing phrase is moved up under a "super." prefix before the result is returned.
        fun putIndexedPhrase(data: JsonData?, phrase: String, index: Int): JsonData {
            var finalData = data ?: JsonData()
            // Recursion shifts the whole chain: with {"i":2,"super.i":1}, putting i=5 moves 1 to
            // "super.super.i" and 2 to "super.i".
            if (data?.hasKey(phrase) == true) {
                val u = data.getIntOrDefault(phrase, 0)
                finalData = putIndexedPhrase(data, "super.$phrase", u)
            }
            finalData.putInt(phrase, index)
            return finalData
        }

        /**
         * "list[.i].name" with loopIndexes {"i":"3"} gives "list[3].name".
         */
        fun expandLoopIndexes(path: String, data: JsonData?): String {
            var modified = path
            val d = data?.getData("loopIndexes")
            if (d != null) {
                val keys = d.keys()
                if (keys != null) {
                    while (keys.hasNext()) {
                        val key = keys.next()
                        modified = modified.replace("[.$key]", "[${d.getString(key)}]")
                    }
                }
            }
            return modified
        }

        fun applyTempData(actionData: JsonData, source: String, index: Int?, tag: String?, tempDataKey: String) {
            var tail = ""
            // The tail is "[index]", or ".tag." when only a tag is given, or empty when neither
            // is.
            when {
                index != null -> tail = "[$index]"
                tag != null -> tail = ".$tag."
            }

            val tailEndsWithDot = tail.isNotEmpty() && tail.last() == '.'
            val allowedKeys = listOf("source", "value", "target")

            val ks = actionData.keys()
            while (ks.hasNext()) {
                val k = ks.next()
                // Only "source", "value" and "target" are rewritten, with all spaces removed even
                // when the result is empty.
                if (k in allowedKeys) {
                    var `val` = actionData.getString(k)
                    `val` = `val`.replace(" ", "")

                    if (`val`.isNotEmpty()) {
                        if (`val` == ".") {
                            // With source "items", "." becomes "items[2]" for index 2 or "items.t"
                            // for tag "t", and ".name" below becomes "items[2].name" or
                            // "items.t.name".
                            `val` = if (tailEndsWithDot) source + tail.dropLast(1) else "$source$tail"
                        }
                        if (`val`[0] == '.') {
                            `val` = if (tailEndsWithDot) "$source$tail${`val`.substringAfter('.', "")}" else "$source$tail.${`val`.substringAfter('.', "")}"
                        }
                        // The bare "|~.~|" form gets parentheses only when no tag is used.
                        if (`val` == "|~.~|") {
                            `val` = if (tailEndsWithDot) "|~ ${source}${tail.dropLast(1)} ~|" else "|~ ($source$tail) ~|"
                        }
                        if (`val`.startsWith("|~.")) {
                            `val` = if (tailEndsWithDot) "|~ $source$tail${`val`.substringAfter('.', "")}" else "|~ $source$tail.${`val`.substringAfter('.', "")}"
                        }
                        `val` = `val`.replace("#", tempDataKey)
                    }
                    actionData.putString(k, `val`)
                }
            }

            // SWITCH cases recurse with the same binding.
            actionData.putString("dmTempDataKey", tempDataKey)
            if (actionData.getString("cmd").equals("SWITCH", ignoreCase = true)) {
                val cases = actionData.getDataList("cases")
                for (cas in cases) {
                    for (act in cas.getDataList("actions")) {
                        applyTempData(act, source, index, tag, tempDataKey)
                    }
                }
            }
        }

        /**
         * Unlike putIndexedPhrase, overwrites the old value; null data returns null.
         */
        fun setPhraseIndex(data: JsonData?, phrase: String, index: Int): JsonData? {
            data?.putInt(phrase, index)
            return data
        }
    }
}
