/*
 * Holds a mutable list of JsonData records and offers lookup, filtering, grouping and sorting over
 * them. Filtering checks an ExpressionParser condition against each record. Lookups scan in list
 * order and return an empty JsonData, not null, when nothing matches. Sorting goes through two
 * nested comparators. They read field values as strings and compare them as floats, longs or plain
 * text, and records with an empty value go last. Added records are kept by reference, so later
 * changes to a JsonData show through the list.
 */
package app.data

import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.quaridor.ccmd.data.tools.ExpressionParser
import org.json.JSONObject

class DataList(val items: MutableList<JsonData> = mutableListOf()) : Iterable<JsonData> {

    private fun fieldComparator(key: String, ascending: Boolean): Comparator<JsonData> {
        return FieldComparator(key, ascending)
    }

    private fun keysComparator(keys: Array<String>, ascending: Boolean): Comparator<JsonData> {
        return KeysComparator(keys, ascending)
    }

    /**
     * Store instance NOT copy
     */
    fun add(data: JsonData) {
        items.add(data)
    }

    /**
     * Store instance NOT copy
     */
    fun insert(i: Int, data: JsonData) {
        items.add(i, data)
    }

    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun iterator(): Iterator<JsonData> {
        return items.iterator()
    }

    fun filter(conditions: String): List<JsonData> {
        val result = mutableListOf<JsonData>()
        for (n in items) {
            // A new ExpressionParser is made for each record with that record as its input;
            // matches keep their list order.
            if (ExpressionParser(conditions, n).evaluateBoolean()) {
                result.add(n)
            }
        }
        return result
    }

    fun findFirstByKey(key: String, value: Any?): JsonData {
        for (n in items) {
            val str = n.getStringOrEmpty(key)
            // The field text is compared with == to value, so value must be a String to match;
            // passing the number 5 for a field holding "5" finds nothing.
            if (str == value)
                return n
        }
        return JsonData()
    }

    fun findByString(value: String): JsonData {
        for (n in items) {
            // Matches against the whole record's string form, ignoring case, not against any one
            // field.
            if (n.toString().equals(value, ignoreCase = true)) {
                return n
            }
        }
        return JsonData()
    }

    fun groupByKey(key: String): Map<String, MutableList<JsonData>> {
        return groupByKeyIn(key, this.items)
    }

    fun groupByKeyIn(key: String, items: List<JsonData>): Map<String, MutableList<JsonData>>  {
        val result = mutableMapOf<String, MutableList<JsonData>>()
        for (n in items) {
            val value = n.getString(key)
            // Records are bucketed by the key's string value; mutableMapOf keeps groups in order
            // of first appearance.
            result.getOrPut(value) { mutableListOf() }
                .add(n)
        }
        return result
    }

    fun findWithKey(key: String): JsonData {
        for (n in items) {
            if (n.hasKey(key)) {
                // Only the first record that has the key is used, and the whole record is wrapped
                // under the key name, so key "a" gives {"a": <record>}.
                val json = JSONObject()
                json.put(key, n.json)
                return JsonData(json)
            }
        }
        return JsonData()
    }

    fun remove(data: JsonData) {
        // Removes only the first element equal to data.
        items.remove(data)
    }

    /**
     * Sort items and return value type list. Specify as default String sort.
     * If type is Float and Long, Will be sorted as numerics.
     */
    fun sortedBy(key: String, ascending: Boolean): DataList {
        // sortedWith is stable, so equal records keep their order; the result is a new DataList
        // and items stays unsorted.
        return DataList(items.sortedWith(fieldComparator(key, ascending)).toMutableList())
    }

    /**
     * Sort items and return value type list. Specify as default String sort.
     * If type is Float and Long, Will be sorted as numerics.
     */
    fun sortedByKeys(keys: Array<String>, ascending: Boolean): MutableList<JsonData> {
        return items.sortedWith(keysComparator(keys, ascending)).toMutableList()
    }

    class FieldComparator(
        private val key: String,
        private val ascending: Boolean
    ) : Comparator<JsonData> {
        override fun compare(o1: JsonData, o2: JsonData): Int {
            val s1 = o1.getStringOrEmpty(key)
            val s2 = o2.getStringOrEmpty(key)
            // Empty values sort after filled ones whatever the direction, so "3", "", "1"
            // ascending gives "1", "3", "".
            if (s1!!.isEmpty() && s2!!.isEmpty()) return 0
            if (s1!!.isEmpty()) return 1
            if (s2!!.isEmpty()) return -1
            // When both values pass the float check they compare as numbers, then the long check
            // is tried, and otherwise plain text order applies, where "10" sorts before "9".
            val result =
                if (ContentStringUtils.isFloat(s1) && ContentStringUtils.isFloat(s2)) {
                    if (ascending) s1.toFloat()
                        .compareTo(s2.toFloat()) else s2.toFloat()
                        .compareTo(s1.toFloat())
                } else if (ContentStringUtils.isLong(s1) && ContentStringUtils.isLong(s2)) {
                    if (ascending) s1.toLong()
                        .compareTo(s2.toLong()) else s2.toLong().compareTo(s1.toLong())
                } else {
                    if (ascending) s1.compareTo(s2) else s2.compareTo(s1)
                }
            return result
        }
    }

    class KeysComparator(
        private val keys: Array<String>,
        private val ascending: Boolean
    ) : Comparator<JsonData> {
        override fun compare(o1: JsonData, o2: JsonData): Int {
            for (e in keys) {
                var key = e.trim()
                // A leading dot is dropped, so ".price" and "price" read the same field.
                if (key[0] == '.') {
                    key = key.substring(1)
                }
                val s1 = o1.getString(key)
                val s2 = o2.getString(key)
                // When both records lack this key, the next key decides instead of ending the
                // comparison.
                if (s1!!.isEmpty() && s2!!.isEmpty()) continue
                if (s1!!.isEmpty()) return 1
                if (s2!!.isEmpty()) return -1
                val result =
                    if (ContentStringUtils.isFloat(s1) && ContentStringUtils.isFloat(s2)) {
                        if (ascending) s1.toFloat()
                            .compareTo(s2.toFloat()) else s2.toFloat()
                            .compareTo(s1.toFloat())
                    } else if (ContentStringUtils.isLong(s1) && ContentStringUtils.isLong(s2)) {
                        if (ascending) s1.toLong()
                            .compareTo(s2.toLong()) else s2.toLong().compareTo(s1.toLong())
                    } else {
                        if (ascending) s1.compareTo(s2) else s2.compareTo(s1)
                    }
                // The first key that differs decides the order, later keys only break ties, and 0
                // means every key tied.
                if (result != 0) {
                    return result
                }
            }
            return 0
        }
    }

}
