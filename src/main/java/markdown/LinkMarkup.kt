package markdown

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import com.quaridor.ccmd.core.tools.markdown.CcmdURLSpan

/**
 * This class is the concrete representation of the Link markdown rule
 *
 * [text](url)
 */
internal class LinkMarkup : MarkupRule("[", "](") {
    private var linkUrl = ""

    override fun applySpan(start: Int, builder: SpannableStringBuilder) {
        // A non-zero color, taken from an enclosing color tag, selects the colored span. Otherwise
        // a plain URLSpan is used.
        if (fontColor != null && fontColor.value != 0) {
            builder.setSpan( CcmdURLSpan(linkUrl, fontColor.value!!),
                    start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
            return
        }

        builder.setSpan( URLSpan(linkUrl),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
    }

    override fun parse(input: String): String {
        // Input to link is [text](url)
        val linkRef = input.indexOf(startMarker)
        // The slice normally starts with "[", so linkRef is 0.
        val beginning = input.substring(linkRef + startMarker.length)

        var endIndex = beginning.lastIndexOf(endMarker)
        var urlEndIndex = beginning.indexOf(")", endIndex + 2)

        content = if (endIndex == -1) "" else input.substring(linkRef + startMarker.length, endIndex + startMarker.length)

        val range = findRange(content)

        // IF THE START AND END TAGS ARE EQUAL AND GREATER THAN 0, WE MISSED ONE
        // IN OUR evalContents, FIND THE FIRST EndMarker.
        if (range.first == range.second && range.first > 0) {
            endIndex = beginning.indexOf(endMarker)
            urlEndIndex = beginning.indexOf(")")
            content = if (endIndex == -1) "" else input.substring(linkRef + startMarker.length, endIndex + startMarker.length)
        }
        linkUrl = if (endIndex == -1 || urlEndIndex < endIndex + 2) "" else beginning.substring(endIndex+2, urlEndIndex)
        return content
    }

    /**
     * Returns the instance of this subclass of the markup rule
     */
    override fun newInstance(): MarkupRule {
        return LinkMarkup()
    }

    /**
     * Returns the length of the entire markup including start, end, and both url delimiters
     *
     * @return length of the total markup text
     */
    override fun markupLength(): Int {
        return startMarker.length + content.length + endMarker.length + linkUrl.length + 1
    }
}
