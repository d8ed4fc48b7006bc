/*
 * Italicizes text between (*) markers with a StyleSpan reaching from the given start to the
 * builder's current end.
 */
package markdown

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

class ItalicTag : MarkupRule("(*)", "(*)") {
    override fun newInstance() = ItalicTag()
    override fun applySpan(start: Int, value: SpannableStringBuilder) {
        value.setSpan(StyleSpan(Typeface.ITALIC), start, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Returns true only when the input begins with "(*)", e.g. "(*)hi(*)" but not "x(*)hi(*)".
     */
    override fun startsWithMarker(input: String): Boolean {
        val markerPos = input.indexOf(startMarker)
        if (markerPos == 0)
            if (markerPos + 1 < input.length && input[markerPos+1] != '*')
                return true
        return markerPos == 0
    }
}
