/*
 * Holds a version as a list of integers and orders versions by comparing their parts from left to
 * right; it prints them joined with dots.
 */
package app.update

class AppVersion(private val numbers: List<Int>) : Comparable<AppVersion> {
    /**
     * zip stops at the shorter list, so [1,4] against [1,2,9] gives differences [0,2] and returns
     * 2. Versions 1.2 and 1.2.5 compare as 0 even though equals says they differ.
     */
    fun compareVersions(other: AppVersion): Int {
        return (numbers zip other.numbers)
            .map { (left, right) -> left - right }
            .firstOrNull { it != 0 } ?: 0
    }

    override fun compareTo(other: AppVersion) = compareVersions(other)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppVersion) return false
        return numbers == other.numbers
    }

    override fun hashCode(): Int = numbers.hashCode()

    override fun toString(): String {
        return numbers.joinToString(".")
    }

}
