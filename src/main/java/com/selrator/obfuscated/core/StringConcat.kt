package com.selrator.obfuscated.core

/**
 * Builds a string from [value] using a buffer with an initial [capacity].
 */
object StringConcat {
    /**
     * The result always equals value; capacity only presizes the buffer, and a negative capacity
     * throws.
     */
    fun concatWithCapacity(capacity: Int, value: String, message: String): String {
        val sb = StringBuilder(capacity)
        sb.append(value)
        val result = sb.toString()
        checkNotNull(result) { message }
        return result
    }
}
