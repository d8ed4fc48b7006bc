package markdown

import android.text.SpannableStringBuilder
import app.crypto.ColorValue
import com.quaridor.ccmd.ui.BaseComponent

/**
 * This class represents a base markup rule
 *
 * @param startText string
 * @param endText string
 */
abstract class MarkupRule(startText: String, endText: String) {
    /**
     * host and fontColor are only assigned by the parser, and only for the rule types that use
     * them. fontColor is lateinit, so reading it before it is assigned throws.
     */
    open var host: BaseComponent? = null
    lateinit var fontColor: ColorValue
    /**
     * Holds the result of the last parse call. markupLength reads it, so parse must run first.
     */
    var content = ""
    val startMarker = startText
    val endMarker = endText

    /**
     * Applies the markdown span to builder
     *
     * @param start found in our AttribuedString
     * @param builder string to build from results
     */
    abstract fun applySpan(start: Int, builder: SpannableStringBuilder)

    /**
     * Creates a new instance of this subclass markup rule class
     *
     * @return new markup rule for this subclass
     */
    abstract fun newInstance(): MarkupRule

    /**
     * Returns a substring that is markup contents
     *
     * @param input substring of mark down
     * @return substring that is content of the markup
     */
    open fun parse(input: String): String {
        // Assumes input begins with startMarker. The content first runs to the last endMarker, so
        // nested pairs stay inside. For "**a** and **b**" this first gives "a** and **b".
        val beginning = input.substring(startMarker.length)
        val endIndex = beginning.lastIndexOf(endMarker)
        content = if (endIndex == -1) "" else input.substring(startMarker.length, endIndex + startMarker.length)

        val range = findRange(content)

        // IF THE START AND END TAGS ARE EQUAL AND GREATER THAN 0, WE MISSED ONE
        // IN OUR evalContents, FIND THE FIRST EndMarker.
        if (range.first == range.second && range.first > 0) {
            // In that example the content holds two start and two end markers, so the first end
            // marker is used instead, giving "a".
            val index = beginning.indexOf(endMarker)
            content = if (index == -1) "" else input.substring(startMarker.length, index + startMarker.length)
        }

        return content
    }

    fun findRange(input: String) = Pair(countOccurrences(input, startMarker), countOccurrences(input, endMarker))

    /**
     * Count occurrences of a substring in a string
     *
     * @param input string to search
     * @param marker substring to search for
     * @return count of substring in string
     */
    private fun countOccurrences(input: String, marker: String): Int {
        // Matching ignores case and does not overlap, so "**" occurs twice in "*****".
        var count = 0
        var index = 0
        while (index != -1) {
            index = input.indexOf(marker, index, true)
            if (index != -1) {
                count++
                index += marker.length
            }
        }
        return count
    }

    /**
     * Returns the length of the entire markup including start and end delimiters
     *
     * @return length of the total markup text
     */
    open fun markupLength(): Int {
        return startMarker.length + content.length + endMarker.length
    }

    /**
     * Checks if supplied string contains an opening tag and is terminated by a closing tag
     *
     * @param input a string to check
     * @return true if input has valid bounds else false
     */
    open fun isWrapped(input: String): Boolean {
        // Only the text after the first start marker is tested, and it must end with endMarker. So
        // "**a** b" is not wrapped by the bold rule.
        val begin = input.indexOf(startMarker, 0, true)
        if (begin == -1) return false
        val substrings = input.substring(begin + startMarker.length)
        return (begin != -1 && substrings.endsWith(endMarker, true))
    }

    /**
     * Check if markdown string begins with this startMarker
     *
     * @param input string to check
     * @return true if the markdown begins with this start string, false otherwise
     */
    open fun startsWithMarker(input: String): Boolean {
        // Ignores case, like isWrapped.
        return input.startsWith(startMarker, true)
    }
}
