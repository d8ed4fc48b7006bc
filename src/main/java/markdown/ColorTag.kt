/*
 * Reads a color tag like the example below. It takes the color name between the start marker and
 * the first ')', and the text up to the matching end marker, then colors that text with a
 * ForegroundColorSpan. parse has to run before markupLength and applySpan, because it sets
 * content, textLength and fontColor.
 */
package markdown

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import app.crypto.ColorValue

//(#C turquoise)TEXT IS TURQUOISE(#C)

class ColorTag : MarkupRule("(#C ", "(#C)") {

    private var textLength = 0

    override fun newInstance() = ColorTag()
    /**
     * Counts both markers, the content, the untrimmed color name and its closing parenthesis: "(#C
     * red)hi(#C)" gives 4+2+4+3+1=14.
     */
    override fun markupLength(): Int {
        // + 1 for the parenthesis closing the color name
        return startMarker.length + content.length + endMarker.length + textLength + 1
    }

    override fun applySpan(start: Int, value: SpannableStringBuilder) {
        val colorValue = fontColor.value
        value.setSpan(ForegroundColorSpan(colorValue), start, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun parse(input: String): String {
        var input = input

        val start = input.indexOf(startMarker, 0, true)
        val closeParentheses = input.indexOf(")", 0, true)
        val end = input.lastIndexOf(endMarker, input.length, true)
        when (end) {
            -1 -> content = ""
            else -> content = input.substring(closeParentheses + 1, end)
        }
        val p = findRange(content)
        if (p.first == p.second && p.first > 0) {
            // there are nested tags
            val nestedStart = content.indexOf(startMarker, 0, true)
            val nestedEnd = content.indexOf(endMarker, 0, true)
            // When the content shows an end marker before any start marker, the outer tag closed
            // early, so content is cut at the first end marker; e.g. "(#C red)a(#C)b(#C
            // blue)c(#C)" yields "a".
            if (nestedStart > nestedEnd) {
                val end = input.indexOf(endMarker, 0, true)
                when (end) {
                    -1 -> content = ""
                    else -> content = input.substring(closeParentheses+1, end)
                }
            }
        }

        val colorName = input.substring(start + startMarker.length, closeParentheses)
        if (!TextUtils.isEmpty(colorName)) {
            textLength = colorName.length
            fontColor = ColorValue(colorName.trim(), "Black")
        }
        else {
            // no color name given, black is used
            fontColor = ColorValue("Black", "Black")
        }

        return content
    }

}
